/*
 * Turns a tap anywhere on a night mode row into a click on that row's nightmodeActive view.
 */
package wlock.mobile.android.elephant.appnodes.nightmode;

import android.view.View;
import android.widget.AdapterView;

import wlock.mobile.android.elephant.R;

class NightModeItemClickListener implements AdapterView.OnItemClickListener {

    final NightModeFragment fragment;

    NightModeItemClickListener(NightModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Discard the id and other parameters
        View nightmodeActive = view.findViewById(R.id.nightmodeActive);
        // Each row layout must contain a view with that id.
        nightmodeActive.performClick();
    }

}
