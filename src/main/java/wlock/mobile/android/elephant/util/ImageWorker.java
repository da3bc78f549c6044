package wlock.mobile.android.elephant.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class wraps up completing some arbitrary long running work when loading a
 * bitmap to an ImageView. It handles things like using a memory cache,
 * running the work in a background thread and setting a placeholder image.
 */
public abstract class ImageWorker {
	final static String LOG_TAG = ImageWorker.class.getName();

	private Resources resources;
	private int imageSize;
	private boolean fadeIn = true;
	private Bitmap loadingBitmap;
	
	/**
	 * Read by BitmapWorkerTask inside pauseWorkLock; tasks wait while it is true.
	 */
	boolean pauseWork = false;
	final Object pauseWorkLock = new Object();
	ImageCache imageCache;

	/**
	 * Constructor of <code>ImageWorker</code>.
	 * 
	 * @param context
	 *            Context used to obtain the resources.
	 * @param imageSize
	 *            The image size this worker works with.
	 */
	protected ImageWorker(Context context, int imageSize) {
		resources = context.getResources();
		this.imageSize = imageSize;
	}

	public int getImageSize() {
		return this.imageSize;
	}
	
	/**
	 * Load an image specified by the data parameter into an ImageView (override
	 * {@link ImageWorker#processData(Object)} to define the processing
	 * logic). A memory cache will be used if an {@link ImageCache} has
	 * been set using
	 * {@link ImageWorker#initCache(FragmentManager, float)}. If the image is found in the memory cache, it is
	 * set immediately, otherwise a {@link BitmapWorkerTask} will be created to asynchronously load the
	 * bitmap.
	 * 
	 * @param data
	 *            The data identifying the image to load.
	 * @param imageView
	 *            The ImageView to bind the loaded image to.
	 */
	public void loadImage(Object data, ImageView imageView) {
		DebugLog.debug(LOG_TAG, "Loading image: " + data);
		
		if (data == null) {
			// Replacing the drawable detaches any running task from this view, so that task will
			// not display its result.
			imageView.setImageBitmap(loadingBitmap);
		} else {
			Bitmap bitmap = null;

			if (imageCache != null) {
				// Same key form BitmapWorkerTask uses when storing.
				bitmap = imageCache.getBitmapFromMemoryCache(String
						.valueOf(data));
			}

			if (bitmap != null) {
				// Bitmap found in memory cache
				imageView.setImageBitmap(bitmap);
			} else if (cancelPotentialWork(data, imageView)) {
				// Only reached when no task for the same data is already bound to this view.
				final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
				// The AsyncDrawable shows the placeholder and links the view to the task; the link
				// must exist before execute so the task finds itself attached.
				final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingBitmap, task);
				
				imageView.setImageDrawable(asyncDrawable);
				task.execute(data);
			}
		}
	}

	/**
	 * Set placeholder bitmap that shows when the the background thread is running.
	 */
	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(resources, resId);
	}

	/**
	 * Adds an {@link ImageCache} to this {@link ImageWorker} to handle memory bitmap
	 * caching.
	 */
	public void initCache(FragmentManager fragmentManager, float memCacheSizePercent) {
		imageCache = ImageCache.getInstance(fragmentManager, memCacheSizePercent);
	}

	/**
	 * Subclasses should override this to define any processing work that must
	 * happen to produce the final bitmap. This will be executed in a
	 * background thread and be long running.
	 * 
	 * @param data
	 *            The data to identify which image to process, as provided by
	 *            {@link ImageWorker#loadImage(Object, ImageView)}
	 * @return The processed bitmap
	 */
	protected abstract Bitmap processData(Object data);

	/**
	 * Returns true if the current work has been canceled or if there was no work in
	 * progress on this image view.
	 * Returns false if the work in progress deals with the same data. The work is not
	 * stopped in that case.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			// data stays null until the task starts in the background, so a queued task is
			// cancelled even when its data is equal.
			final Object bitmapData = bitmapWorkerTask.data;
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
				DebugLog.debug(LOG_TAG, "cancelPotentialWork - " +
						"cancelled work for " + data);
			} else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			// Any other drawable means no task is bound to the view.
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void setImageWithFade(ImageView imageView, Bitmap bitmap) {
		if (fadeIn) {
			// Transition drawable with a transparent drawable and the final drawable
			final TransitionDrawable td =
					new TransitionDrawable(new Drawable[] {
							new ColorDrawable(Color.TRANSPARENT),
							new BitmapDrawable(resources, bitmap)
					});
			// Set background to the current (loading) drawable
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// The old drawable becomes background so the new bitmap fades in over the
				// placeholder.
				imageView.setBackground(imageView.getDrawable());
			} else {
				imageView.setBackgroundDrawable(imageView.getDrawable());
			}

			imageView.setImageDrawable(td);
			// The fade lasts 200 ms.
			td.startTransition(200);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Loads the photo stored under the given uri, sampled down to the requested size.
	 * 
	 * @return the decoded bitmap or null if there is none
	 */
	public Bitmap processBitmap(Uri imageUri, int imageSize, Context context) {
		return loadContactPhoto(imageUri, imageSize, context);
	}

	private Bitmap loadContactPhoto(Uri imageUri, int imageSize, Context context) {
		ByteArrayInputStream is = null;
		Bitmap bitmap = null;
		try {
			is = openContactPhotoStream(context, imageUri);
			if (is != null) {
				// Width and height both use imageSize, so sampling aims at a square bound.
				bitmap = decodeSampledBitmapFromStream(is, imageSize, imageSize);
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException and is caught first, logged only
			// as debug. Every failure returns null.
			DebugLog.debug(LOG_TAG, "Contact photo thumbnail not found for uri "
                    + imageUri + ": " + e.toString());
		} catch (IOException e) {
			DebugLog.errorWithThrowable(LOG_TAG, "Cannot load contact photo", e);
		} finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    DebugLog.warningWithThrowable(LOG_TAG, "Cannot close InputStream", e);
                }
            }
        }

        return bitmap;
	}

	private static Bitmap decodeSampledBitmapFromStream(ByteArrayInputStream is, int reqWidth, int reqHeight)
			throws IOException {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass reads the stream; mark and reset rewind the in-memory stream so the
		// second pass decodes from the start.
		options.inJustDecodeBounds = true;

		// Mark position before decoding the bounds
		is.mark(Integer.MAX_VALUE);

		// Decode to get the bounds
		BitmapFactory.decodeStream(is, null, options);

		// Reset the position of the stream
		is.reset();

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Real decode, now with the computed sample size.
		return BitmapFactory.decodeStream(is, null, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// No downsampling when both dimensions already fit.
		if (height > reqHeight || width > reqWidth) {
			
			// Calculate height and width ratios
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to 
			// requested dimensions
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory, so a subsequent calc
			// might be useful.

			// Calculate the total number of pixels in the raw image
			final float totalPixels = width * height;

			// Calculate the max number of pixels allowed
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Keep increasing the subsample size until
			// the pixel count falls below the threshold
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				// E.g. 4000x500 with 200x200 requested: ratios 3 and 20 pick 3; 2,000,000 pixels
				// against a cap of 80,000 raise it to 5, since 2,000,000 / 25 = 80,000.
				inSampleSize++;
			}
		}

		return inSampleSize;

	}

	/**
	 * Opens an input stream to the contact photo that can be decoded into a
	 * {@link Bitmap}.
	 * 
	 * @param context
	 *            The {@link Context} to use when querying the
	 *            {@link android.content.ContentResolver}.
	 * @param contactUri
	 *            The contact's {@link Uri}.
	 * @return A stream over the photo bytes, or null if there is no photo.
	 */
	private static ByteArrayInputStream openContactPhotoStream(Context context, Uri contactUri) {

		// if no contact uri is provided, there is no photo.
		if (contactUri == null) {
			return null;
		}

		ByteArrayInputStream photoStream = null;
		final Cursor cursor = context.getContentResolver().query(contactUri,
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);

		try {
			// Only the first row is read; column 0 is PHOTO, the sole projected column.
			if (cursor != null && cursor.moveToNext()) {
				final byte[] data = cursor.getBlob(0);
				if (data != null) {
					// The bytes are held in memory, so the stream stays usable after the cursor
					// closes.
					photoStream = new ByteArrayInputStream(data);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return photoStream;
	}
}
