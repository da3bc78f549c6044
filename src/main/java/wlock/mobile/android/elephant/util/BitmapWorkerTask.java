package wlock.mobile.android.elephant.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The actual AsyncTask that will asynchronously process the image.
 */
class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewReference;
	
	final ImageWorker imageWorker;
    /**
     * Written on the background thread when work starts and read on the UI thread by
     * cancelPotentialWork.
     */
    Object data;

    public BitmapWorkerTask(ImageWorker imageWorker, ImageView imageView) {
        this.imageWorker = imageWorker;
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    /**
     * Background processing.
     */
    @Override
    protected Bitmap doInBackground(Object... params) {
        return loadBitmapInBackground(params);
    }

    /**
     * Once the image is processed, associates it to the imageView
     */
    @Override
    protected void onPostExecute(Bitmap value) {
        displayBitmap(value);
    }

    @Override
    protected void onCancelled(Bitmap value) {
        handleCancelled(value);
    }
    
    /**
     * Initiates processing of the bitmap.
     *
     * @param params
     *            the arguments to pass to the processData method.
     * @return the processed bitmap.
     */
    protected Bitmap loadBitmapInBackground(Object... params) {
		DebugLog.debug(ImageWorker.LOG_TAG, "doInBackground - starting work");

        data = params[0];
        final String dataString = String.valueOf(data);
        Bitmap bitmap = null;

        // Blocks while the worker is paused; handleCancelled wakes waiters, and an interrupt only
        // re-checks the loop condition.
        synchronized (imageWorker.pauseWorkLock) {
            while (imageWorker.pauseWork && !isCancelled()) {
                try {
                    imageWorker.pauseWorkLock.wait();
                } catch (InterruptedException e) {}
            }
        }

        // Skips processing when cancelled or when the view has since been bound to another task.
        if (!isCancelled() && getAttachedImageView() != null) {
            bitmap = imageWorker.processData(params[0]);
        }

        // The key must match String.valueOf(data) used for lookup in ImageWorker.loadImage. The
        // bitmap is cached even if the task is cancelled afterwards.
        if (bitmap != null && imageWorker.imageCache != null) {
            imageWorker.imageCache.addBitmapToMemoryCache(dataString, bitmap);
        }

        DebugLog.debug(ImageWorker.LOG_TAG, "doInBackground - finished work");

        return bitmap;
    }
    
    /**
     * Finishing the bitmap processing.
     * @param bitmap the processed bitmap.
     */
    protected void displayBitmap(Bitmap bitmap) {
        // A result that arrives after cancellation is never shown.
        if (isCancelled()) {
            bitmap = null;
        }

        final ImageView imageView = getAttachedImageView();
        if (bitmap != null && imageView != null) {
			DebugLog.debug(ImageWorker.LOG_TAG,
					"onPostExecute - setting bitmap");
            imageWorker.setImageWithFade(imageView, bitmap);
        }
    }
    
    /**
     * Wakes up workers waiting on the pause lock once processing has been cancelled.
     *
     * @param bitmap the result of the bitmap processing.
     */
    protected void handleCancelled(Bitmap bitmap) {
        super.onCancelled();
        synchronized (imageWorker.pauseWorkLock) {
            imageWorker.pauseWorkLock.notifyAll();
        }
    }
    
    private ImageView getAttachedImageView() {
        final ImageView imageView = imageViewReference.get();
        final BitmapWorkerTask bitmapWorkerTask = ImageWorker.getBitmapWorkerTask(imageView);
        // The view counts as attached only while its drawable still points to this task; a reused
        // view bound to newer work yields null.
        if (this == bitmapWorkerTask) {
        	return imageView;
        }

        return null;
    }
}
