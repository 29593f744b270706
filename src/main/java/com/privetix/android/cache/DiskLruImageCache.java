package com.privetix.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.privetix.android.cache2.DiskBitmapCache;

import java.io.File;

/**
 * ImageCacheLoader's names for cache2.DiskBitmapCache (a DiskLruCache under the cache directory),
 * plus emptying it.
 */
public class DiskLruImageCache extends DiskBitmapCache {

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, CompressFormat compressFormat, int quality) {
		super(context, uniqueName, diskCacheSize, compressFormat, quality);
	}

	public Bitmap getBitmap(String key) {
		return get(key);
	}

	public boolean containsKey(String key) {
		return contains(key);
	}

	/**
	 * Deletes the cached image files; their entries then read as misses.
	 */
	public void clearCache() {
		File dir = getDirectory();
		if (dir != null && dir.listFiles() != null) {
			for (File file : dir.listFiles()) {
				if (!file.getName().startsWith("journal")) {
					file.delete();
				}
			}
		}
	}
}
