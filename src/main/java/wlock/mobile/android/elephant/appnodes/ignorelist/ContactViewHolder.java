/*
 * Holds a row's badge and name views, kept as the row's tag by IgnoreListAdapter.getView.
 */
package wlock.mobile.android.elephant.appnodes.ignorelist;

import android.widget.QuickContactBadge;
import android.widget.TextView;

class ContactViewHolder {
    QuickContactBadge icon;
    TextView displayName;
}
