/*
 * Makes a tap anywhere on a VIP row act like a tap on that row's QuickContactBadge. It finds the
 * badge in the clicked row view and performs a click on it.
 */
package wlock.mobile.android.elephant.appnodes.vip;

import android.view.View;
import android.widget.AdapterView;

import wlock.mobile.android.elephant.R;

class VIPItemClickListener implements AdapterView.OnItemClickListener {

    final VIPFragment fragment;

    VIPItemClickListener(VIPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View quickContactBadge = view.findViewById(R.id.vipListIcon);
        quickContactBadge.performClick();
    }
}
