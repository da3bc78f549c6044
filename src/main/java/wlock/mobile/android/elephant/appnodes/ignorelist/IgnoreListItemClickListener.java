/*
 * Makes a tap anywhere on an ignore list row act like a tap on that row's QuickContactBadge, which
 * opens the contact assigned to it in IgnoreListAdapter.getView.
 */
package wlock.mobile.android.elephant.appnodes.ignorelist;

import android.view.View;
import android.widget.AdapterView;

import wlock.mobile.android.elephant.R;

class IgnoreListItemClickListener implements AdapterView.OnItemClickListener {

    final IgnoreListFragment fragment;

    IgnoreListItemClickListener(IgnoreListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        // Rows come from the ignore_list_item layout, which contains the ignoreListIcon badge.
        final View icon = view.findViewById(R.id.ignoreListIcon);
        icon.performClick();
    }
}
