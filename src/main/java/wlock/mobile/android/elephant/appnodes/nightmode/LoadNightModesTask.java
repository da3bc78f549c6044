/*
 * Loads every night mode from the database in the background for the night mode list. The query
 * goes through the owning fragment's DAO, and the list it returns is passed to AdapterLoadTask,
 * which works on the list view and adapter given to the constructor.
 */
package wlock.mobile.android.elephant.appnodes.nightmode;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.List;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.ui.listsupport.AdapterLoadTask;
import wlock.mobile.android.elephant.appnodes.ui.listsupport.SortedListAdapter;
import wlock.mobile.android.elephant.db.orm.NightMode;
import wlock.mobile.android.elephant.util.DebugLog;

class LoadNightModesTask extends AdapterLoadTask {

    final NightModeFragment fragment;

    public LoadNightModesTask(NightModeFragment fragment, ListView listView, SortedListAdapter adapter) {
        super(listView, adapter);
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The fragment starts this task with an empty Void array, so the cast succeeds.
        return queryNightModes((Void[]) params);
    }

    protected List<NightMode> queryNightModes(Void... params) {
        List<NightMode> nightModes;
        try {
            nightModes = fragment.nmDao.getAllNightModes();
        } catch (SQLException e) {
            DebugLog.errorWithThrowable(NightModeFragment.TAG,
                    "Error while querying database for Night modes", e);
            // toasts have to be shown on the UI thread
            final Activity activity = fragment.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.data_load_error, Toast.LENGTH_LONG).show();
                }
            });
            // After a database error the toast is posted to the UI thread and null is returned as
            // the result.
            nightModes = null;
        }
        return nightModes;
    }
}
