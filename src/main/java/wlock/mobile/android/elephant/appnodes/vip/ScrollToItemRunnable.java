/*
 * Posted to the VIP list view. When run, it selects the row at the position the adapter's indexOf
 * reports for the given contact.
 */
package wlock.mobile.android.elephant.appnodes.vip;

import wlock.mobile.android.elephant.db.orm.VipContact;

class ScrollToItemRunnable implements Runnable {

    final VIPFragment fragment;
    private final VipContact contact;

    ScrollToItemRunnable(VIPFragment fragment, VipContact contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public void run() {
        fragment.listView.setSelection(fragment.listAdapter.indexOf(contact));
    }

}
