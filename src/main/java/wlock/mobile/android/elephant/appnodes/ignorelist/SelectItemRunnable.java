/*
 * Selects the row holding a newly added contact after IgnoreListFragment has sorted the list. It
 * looks up the item's current index at run time because sorting can move it anywhere.
 */
package wlock.mobile.android.elephant.appnodes.ignorelist;

import wlock.mobile.android.elephant.db.orm.IgnoredContact;

class SelectItemRunnable implements Runnable {

    final IgnoreListFragment fragment;

    private final IgnoredContact item;

    SelectItemRunnable(IgnoreListFragment fragment, IgnoredContact item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        fragment.listView.setSelection(fragment.listAdapter.indexOf(item));
    }
}
