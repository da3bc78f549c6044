/*
 * Decodes contact photos for the ignore list. The ImageWorker base calls processData with the
 * value given to loadImage, and this class decodes it at the base class's image size.
 */
package wlock.mobile.android.elephant.appnodes.ignorelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import wlock.mobile.android.elephant.util.ImageWorker;

class ContactImageLoader extends ImageWorker {

    final IgnoreListAdapter adapter;

    ContactImageLoader(IgnoreListAdapter adapter, Context context, int imageSize) {
        super(context, imageSize);
        this.adapter = adapter;
    }

    /**
     * The cast means loadImage must only receive Uri values. The context comes from the adapter's
     * fragment at decode time.
     */
    @Override
    protected Bitmap processData(Object imageUri) {
        return processBitmap((Uri) imageUri, getImageSize(), adapter.fragment.getActivity());
    }
}
