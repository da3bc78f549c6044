package wlock.mobile.android.elephant.appnodes.ignorelist;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.List;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.ui.listsupport.AdapterLoadTask;
import wlock.mobile.android.elephant.appnodes.ui.listsupport.SortedListAdapter;
import wlock.mobile.android.elephant.db.orm.IgnoredContact;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Reads all ignored contacts and hands the list to AdapterLoadTask. On an SQLException it logs the
 * error, shows a toast on the UI thread and returns null.
 */
class IgnoreListLoadTask extends AdapterLoadTask {

    final IgnoreListFragment fragment;

    public IgnoreListLoadTask(IgnoreListFragment fragment, ListView listView, SortedListAdapter listAdapter) {
        super(listView, listAdapter);
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // loadData executes with a Void[] array, so params is that array and the cast holds.
        return loadItems((Void[]) params);
    }

    protected List<IgnoredContact> loadItems(Void... voids) {

        List<IgnoredContact> items = null;

        try {
            items = fragment.ignoreListDao.syncAll();
        } catch (SQLException e) {
            DebugLog.errorWithThrowable(IgnoreListFragment.TAG, "Could not read Ignore list", e);
            // toasts have to be shown on the UI thread
            final Activity activity = fragment.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.data_load_error, Toast.LENGTH_LONG).show();
                }
            });
        }
        return items;
    }
}
