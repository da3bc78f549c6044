/*
 * A bitmap drawable shown while a background task loads the real image, remembering that task so
 * the loader can find, compare or cancel it through the view's current drawable.
 */
package wlock.mobile.android.elephant.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable {
	/**
	 * Held weakly, so this drawable alone never keeps the task alive; the getter returns null once
	 * it is collected.
	 */
	private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;
	
    public AsyncDrawable(Resources res, Bitmap bitmap,
            BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskReference =
            new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    public BitmapWorkerTask getBitmapWorkerTask() {
        return bitmapWorkerTaskReference.get();
    }

}
