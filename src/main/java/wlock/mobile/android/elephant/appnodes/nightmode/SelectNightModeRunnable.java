/*
 * Selects a night mode's row in the list when posted to the list view.
 */
package wlock.mobile.android.elephant.appnodes.nightmode;

import wlock.mobile.android.elephant.db.orm.NightMode;

class SelectNightModeRunnable implements Runnable {

    final NightModeFragment fragment;

    private final NightMode nightMode;

    SelectNightModeRunnable(NightModeFragment fragment, NightMode nightMode) {
        this.fragment = fragment;
        this.nightMode = nightMode;
    }

    @Override
    public void run() {
        // The position is looked up when this runs, so it reflects the sort done before posting.
        fragment.listView.setSelection(fragment.listAdapter.indexOf(nightMode));
    }
}
