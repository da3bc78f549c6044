package wlock.mobile.android.elephant.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

/**
 * This class holds our bitmap memory cache.
 */
public class ImageCache {

    /**
     * Also serves as the tag of the retained fragment, so all callers share one fragment per
     * FragmentManager.
     */
    private final static String TAG = ImageCache.class.getName();

    private LruCache<String, Bitmap> memoryCache;

    /**
     * Creating a new ImageCache object using the specified parameters.
     * 
     * @param memCacheSizePercent
     *            The cache size as a percent of available app memory.
     */
    private ImageCache(float memCacheSizePercent) {
	initMemoryCache(memCacheSizePercent);
    }

    /**
     * Return an ImageCache instance. A {@link RetainFragment} is used to
     * retain the ImageCache object across configuration changes such as a
     * change in device orientation.
     * 
     * @param fragmentManager
     *            The fragment manager to use when dealing with the retained
     *            fragment.
     * @param memCacheSizePercent
     *            The cache size as a percent of available app memory.
     * @return The retained or newly created ImageCache.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager,
	    float memCacheSizePercent) {
	// The size argument only matters when no cache is retained yet; a cache that survived a
	// configuration change keeps the size it was created with.
	final RetainFragment mRetainFragment = getRetainFragment(fragmentManager);
	ImageCache imageCache = (ImageCache) mRetainFragment.getObject();
	if (imageCache == null) {
	    imageCache = new ImageCache(memCacheSizePercent);
	    mRetainFragment.setObject(imageCache);
	}

	return imageCache;
    }

    /**
     * Initialize the memory cache.
     * 
     * @param memCacheSizePercent
     *            The cache size as a percent of available app memory.
     */
    private void initMemoryCache(float memCacheSizePercent) {
	// Set up memory cache
	int memCacheSize = calculateMemCacheSize(memCacheSizePercent);

	DebugLog.debug(TAG, "Memory cache created (size = " + memCacheSize
		+ ")");
	// Sizes are kilobytes on both sides: this maximum and the per-entry size from
	// MemoryBitmapCache.sizeOf.
	memoryCache = new MemoryBitmapCache(this, memCacheSize);
    }

    /**
     * Adds a bitmap to the cache.
     * 
     * @param data
     *            Unique identifier for the bitmap to store
     * @param bitmap
     *            The bitmap to store
     */
    public void addBitmapToMemoryCache(String data, Bitmap bitmap) {
	if (data == null || bitmap == null) {
	    return;
	}

	// An existing entry is never replaced, so the first bitmap stored under a key wins.
	if (memoryCache != null && memoryCache.get(data) == null) {
	    memoryCache.put(data, bitmap);
	}
    }

    /**
     * Get from memory cache.
     * 
     * @param data
     *            Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public Bitmap getBitmapFromMemoryCache(String data) {
	if (memoryCache != null) {
		final Bitmap memBitmap = memoryCache.get(data);
		if (memBitmap != null) {
		    DebugLog.debug(TAG, "Memory cache hit");
		    return memBitmap;
		}
	}
	return null;
    }

    /**
     * Get the size in bytes of a bitmap. Bitmap#getByteCount() is used on
     * API Levels HONEYCOMB_MR1 and later.
     * 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(Bitmap bitmap) {
	// getByteCount exists from HONEYCOMB_MR1 on; older versions use row stride times height.
	// Either way the result is in bytes.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
	    return bitmap.getByteCount();
	}
	// Pre HC-MR1
	return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Get memory cache size in kilobytes as a percentage of the maximum
     * heap size.
     * 
     * @param percent
     *            Percent of the maximum heap size to use for memory cache
     */
    public static int calculateMemCacheSize(float percent) {
	// Both bounds are inclusive, so 0.05 and 0.8 themselves are accepted.
	if (percent < 0.05f || percent > 0.8f) {
	    throw new IllegalArgumentException(
		    "setMemCacheSizePercent - percent must be "
			    + "between 0.05 and 0.8 (inclusive)");
	}
	// Result is in kilobytes, e.g. 0.25 of a 64 MB heap gives 16384.
	return Math.round(percent
		* Runtime.getRuntime().maxMemory() / 1024);
    }
    
    /**
     * Locate an existing instance of this Fragment or if not found, create and
     * add it using FragmentManager.
     * 
     * @param fragmentManager
     *            The FragmentManager manager to use.
     * @return The existing instance of the Fragment or the new instance if
     *         just created.
     */
    public static RetainFragment getRetainFragment(
	    FragmentManager fragmentManager) {
	RetainFragment fragment = (RetainFragment) fragmentManager
		.findFragmentByTag(TAG);
	if (fragment == null) {
	    fragment = new RetainFragment();
	    // commitAllowingStateLoss lets the fragment be added even after the activity saved its
	    // state. The add runs later, so a lookup before it executes finds nothing and adds another
	    // fragment.
	    fragmentManager.beginTransaction().add(fragment, TAG)
		    .commitAllowingStateLoss();
	}
	return fragment;
    }

    /**
     * UI-less fragment that keeps a single object across configuration changes.
     */
    public static class RetainFragment extends Fragment {
	/**
	 * Lives as long as the retained fragment, which outlives activity recreation.
	 */
	private Object mObject;
	
	/**
	 * Empty constructor as per the Fragment documentation
	 */
	  public RetainFragment() {}

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Retain this fragment across configuration changes.
	    setRetainInstance(true);
	  }
	  
	  /**
	   * Store a single object in this Fragment.
	   *
	   * @param object The object to store
	   */
	  public void setObject(Object object) {
	    mObject = object;
	  }
	  
	  /**
	   * Get the stored object.
	   *
	   * @return The stored object
	   */
	  public Object getObject() {
	    return mObject;
	  }
    }
}
