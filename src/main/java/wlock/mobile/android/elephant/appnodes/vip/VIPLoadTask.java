/*
 * Loads the VIP list in the background. doInBackground calls loadVips, which reads all contacts
 * through the fragment's repository with syncAll. The inherited onPostExecute then passes the
 * result to AdapterLoadTask, which sets and sorts it in the adapter on the UI thread. On a
 * SQLException the error is logged, a toast is posted and null is returned. The base class treats
 * that null as an empty list.
 */
package wlock.mobile.android.elephant.appnodes.vip;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.List;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.ui.listsupport.AdapterLoadTask;
import wlock.mobile.android.elephant.appnodes.ui.listsupport.SortedListAdapter;
import wlock.mobile.android.elephant.db.orm.VipContact;
import wlock.mobile.android.elephant.util.DebugLog;

class VIPLoadTask extends AdapterLoadTask<Object, Object, VipContact> {

    final VIPFragment fragment;

    public VIPLoadTask(VIPFragment vipFragment, ListView listView, SortedListAdapter<VipContact> listAdapter) {
        super(listView, listAdapter);
        this.fragment = vipFragment;
    }

    @SuppressWarnings("unchecked")
    protected List<VipContact> loadVips(Void... params) {
        List<VipContact> resultList = null;
        try {
            resultList = fragment.vipDao.syncAll();
        } catch (SQLException e) {
            DebugLog.errorWithThrowable(VIPFragment.TAG, "Could not read VIP list", e);
            // toasts have to be shown on the UI thread
            final Activity activity = fragment.getActivity();
            // A detached fragment has no activity, so the toast is skipped.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.data_load_error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        return resultList;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast holds because loadData passes a Void array, which varargs hands through
        // unchanged as the params array.
        return loadVips((Void[]) params);
    }

}
