/*
 * Turns the sorted IgnoredContact items into rows showing a contact badge and a display name. The
 * constructor sets up a ContactImageLoader sized to the theme's preferred list row height. getView
 * reuses recycled rows through ContactViewHolder tags, binds the name and contact URI, then asks
 * the loader to fill the badge image. The fragment must be attached to an activity when the
 * adapter is built, since the inflater and the loader both come from it.
 */
package wlock.mobile.android.elephant.appnodes.ignorelist;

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
import wlock.mobile.android.elephant.db.orm.IgnoredContact;
import wlock.mobile.android.elephant.util.ImageWorker;

public class IgnoreListAdapter extends SortedListAdapter<IgnoredContact> {

    /**
     * Package-private so ContactImageLoader can reach the fragment's activity.
     */
    Fragment fragment;
    private LayoutInflater inflater;
    private ImageWorker imageLoader;

    public IgnoreListAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getActivity());
        setupImageLoader();
    }

    private void setupImageLoader() {
        imageLoader = new ContactImageLoader(this, fragment.getActivity(), getPhotoSize());
        // The placeholder stays in the badge until the decoded photo arrives.
        imageLoader.setLoadingImage(R.drawable.ic_person_placeholder);
        imageLoader.initCache(fragment.getActivity().getSupportFragmentManager(), 0.1f);
    }

    /**
     * Resolves android:listPreferredItemHeight from the theme and converts it to pixels, truncated
     * to an int, so photos match the row height; a 64dp height at density 2.0 gives 128.
     */
    private int getPhotoSize() {
        TypedValue typedValue = new TypedValue();
        fragment.getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        DisplayMetrics metrics = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) typedValue.getDimension(metrics);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ContactViewHolder holder;

        // A new row is inflated and its views looked up once; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ignore_list_item, viewGroup, false);
            holder = new ContactViewHolder();
            holder.icon = (QuickContactBadge) convertView.findViewById(R.id.ignoreListIcon);
            holder.displayName = (TextView) convertView.findViewById(R.id.ignoreListDisplayName);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // Every call rebinds the name, contact URI and image, because a recycled row still shows
        // its previous contact.
        holder.displayName.setText(getItemAt(position).getDisplayName());
        holder.icon.assignContactUri(getItemAt(position).getContactUri());
        imageLoader.loadImage(getItemAt(position).getImageUri(), holder.icon);

        return convertView;
    }
}
