/*
 * An ImageWorker for the VIP list that treats each request's data as a Uri. It decodes that Uri at
 * the worker's image size through the adapter's fragment activity.
 */
package wlock.mobile.android.elephant.appnodes.vip;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import wlock.mobile.android.elephant.util.ImageWorker;

class ContactImageLoader extends ImageWorker {

    final VIPAdapter adapter;

    ContactImageLoader(VIPAdapter vipAdapter, Context context, int imageSize) {
        super(context, imageSize);
        this.adapter = vipAdapter;
    }

    @Override
    protected Bitmap processData(Object data) {
        return processBitmap((Uri) data, getImageSize(), adapter.fragment.getActivity());
    }

}
