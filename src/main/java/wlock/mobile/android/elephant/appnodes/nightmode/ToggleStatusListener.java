/*
 * Handles taps on a night mode row's checkbox. It writes the new status through the adapter's dao,
 * updates the cached entry and redraws the list, or flips the checkbox back if the write fails.
 */
package wlock.mobile.android.elephant.appnodes.nightmode;

import android.view.View;
import android.widget.CheckBox;

import java.sql.SQLException;

import wlock.mobile.android.elephant.util.DebugLog;

class ToggleStatusListener implements View.OnClickListener {
    final NightModeAdapter adapter;
    private final int position;

    ToggleStatusListener(NightModeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override public void onClick(View view) {
        CheckBox cb = (CheckBox) view;

        // The CheckBox has already flipped by the time onClick runs, so its new state is the
        // status to store: checked writes 1 and unchecked writes 0.
        if (cb.isChecked()) {
            if (updateStatus(1)) {
                adapter.notifyDataSetChanged();
            } else {
                cb.setChecked(false);
            }
        } else {
            if (updateStatus(0)) {
                adapter.notifyDataSetChanged();
            } else {
                cb.setChecked(true);
            }
        }
    }

    /**
     * The item is looked up by the stored position at click time. The dao write comes first, so a
     * SQLException leaves the in-memory status unchanged and returns false.
     */
    private boolean updateStatus(int status) {
        boolean retVal = false;
        try {
            adapter.dao.updateStatus(adapter.getItemAt(position).getId(), status);
            adapter.getItemAt(position).setStatus(status);
            retVal = true;
        } catch (SQLException sqle) {
            DebugLog.debug(NightModeAdapter.TAG, "Greska prilikom azuriranja statusa", sqle);
        }
        return retVal;
    }
}
