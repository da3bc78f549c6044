/*
 * Binds VipContact items to list rows that show a display name and a QuickContactBadge. Each badge
 * gets the contact's URI, and its photo is loaded through a ContactImageLoader sized to the
 * theme's preferred list item height. Rows are recycled, and their child views are cached in a
 * VIPViewHolder stored as the row tag. The fragment must already be attached to an activity when
 * the adapter is built, because the inflater, image loader and display metrics all come from that
 * activity.
 */
package wlock.mobile.android.elephant.appnodes.vip;

import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.ui.listsupport.SortedListAdapter;
import wlock.mobile.android.elephant.db.orm.VipContact;
import wlock.mobile.android.elephant.util.ImageWorker;

/**
 * An adapter for managing the view of the vips list.
 */
public class VIPAdapter extends SortedListAdapter<VipContact> {

    /**
     * Package-visible so ContactImageLoader can reach the fragment's activity when it decodes
     * images.
     */
    Fragment fragment;
    private LayoutInflater inflater;
    private ImageWorker imageLoader;

    public VIPAdapter(Fragment vipFragment) {
        super();
        this.fragment = vipFragment;
        inflater = LayoutInflater.from(vipFragment.getActivity());
        setupImageLoader();
    }

    private void setupImageLoader() {
        imageLoader = new ContactImageLoader(this, fragment.getActivity(), getPreferredItemHeight());
        imageLoader.setLoadingImage(R.drawable.ic_person_placeholder);
        imageLoader.initCache(fragment.getActivity().getSupportFragmentManager(), 0.1f);
    }

    private int getPreferredItemHeight() {
        TypedValue typedValue = new TypedValue();
        fragment.getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        DisplayMetrics metrics = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // getDimension converts the theme value to pixels using the display metrics, and the cast
        // truncates it. For example, 64dp at density 2.0 becomes 128 px.
        return (int) typedValue.getDimension(metrics);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VIPViewHolder viewHolder;
        // A new row is inflated with attachToRoot false because the ListView attaches rows itself.
        // The holder saves repeated findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vip_list_item, parent, false);
            viewHolder = new VIPViewHolder();
            viewHolder.badge = (QuickContactBadge) convertView.findViewById(R.id.vipListIcon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.vipListDisplayName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VIPViewHolder) convertView.getTag();
        }
        // set item view values
        viewHolder.nameView.setText(getItemAt(position).getDisplayName());
        // The name, contact URI and image are set on every call because a recycled row still shows
        // the previous contact's data.
        viewHolder.badge.assignContactUri(getItemAt(position).getContactUri());
        imageLoader.loadImage(getItemAt(position).getImageUri(), viewHolder.badge);
        return convertView;
    }

}
