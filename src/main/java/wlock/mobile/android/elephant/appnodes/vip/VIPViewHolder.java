/*
 * Caches a row's name view and badge, and is stored as the row tag by VIPAdapter.
 */
package wlock.mobile.android.elephant.appnodes.vip;

import android.widget.QuickContactBadge;
import android.widget.TextView;

/**
 * Holds the item views.
 */
class VIPViewHolder {
    TextView nameView;
    QuickContactBadge badge;
}
