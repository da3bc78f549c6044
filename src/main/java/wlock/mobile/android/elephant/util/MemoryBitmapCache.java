package wlock.mobile.android.elephant.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 
 * Internal cache where bitmaps are stored in-memory.
 * 
 * 
 */
class MemoryBitmapCache extends LruCache<String, Bitmap> {
	final ImageCache cache;

	MemoryBitmapCache(ImageCache cache, int size) {
		super(size);

		this.cache = cache;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return computeEntrySize(key, value);
	}

	protected int computeEntrySize(String key, Bitmap value) {
		// The cache size will be measured in kilobytes rather than
		// number of items.
		int sizeInKb = ImageCache.getBitmapSize(value) / 1024;

		// Bitmaps under 1 KB count as 1 so every entry uses part of the budget; 3000 bytes counts
		// as 2.
		return sizeInKb == 0 ? 1 : sizeInKb;
	}

}
