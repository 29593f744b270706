/*
 * Loads images from URLs into ImageView backgrounds through a soft-reference memory cache, a disk
 * LRU cache and a pool of five worker threads. ExecuteLoading records which URL each view now
 * wants, then either serves a cached bitmap at once or shows a default icon and queues a download.
 * Workers wait while work is paused, download a downsampled bitmap, store it in both caches and
 * post it to the UI thread of the view's activity. Both the worker and the display step skip a
 * view that has since been asked for another URL.
 */
package com.privetix.android.cache;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.privetix.android.util.Logger;
import com.privetix.android.tools.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCacheLoader {

	private static final String TAG = "ImageCacheLoader";

	/**
	 * 50 MB disk budget under the subdirectory below, with bitmaps stored as PNG.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 50;
	private static final String DISK_CACHE_SUBDIR = "privetix/DiskImageCache";

	private ExecutorService executorService;
	/**
	 * Maps each view to the URL it last requested; weak keys let discarded views drop out, and the
	 * synchronized wrapper covers access from workers and the UI thread.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private DiskLruImageCache mDiskLruImageCache;
	private HashMap<String, SoftReference<Bitmap>> softImageCache;
	private Context mContext;
	/**
	 * Target decode size in pixels, 100 by 100 by default and narrowed by the setters.
	 */
	private int requiredHeight = 100;
	private int requiredWidth = 100;
	private int byteCounts;
	protected boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	public ImageCacheLoader(Context context) {
		mContext = context;
		executorService = Executors.newFixedThreadPool(5);

		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		int memClass = am.getMemoryClass();
		final int memory = 1024 * 1024 * memClass;
		final int cacheSize = memory / 8;
		if (Constants.DEBUG) {
			Log.e("memory for this application", memClass + " MB");
			Log.e("memory for cacheSize", cacheSize / (1024 * 1024) + " MB");
		}
		mDiskLruImageCache = new DiskLruImageCache(context, DISK_CACHE_SUBDIR, DISK_CACHE_SIZE, Bitmap.CompressFormat.PNG, 70);

		softImageCache = new HashMap<String, SoftReference<Bitmap>>();

	}
	
	/**
	 * Pausing makes workers block before they start downloading; resuming wakes every waiting
	 * worker at once.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void ExecuteLoading(String urlString, ImageView mImageView, int defaultIcon) {
		// Recorded before any lookup so a worker started for an older URL of the same view sees
		// the change and drops its result.
		imageViews.put(mImageView, urlString);
		// This lookup falls back to the disk cache, so a hit here can involve a disk read on the
		// calling thread.
		Bitmap bitmap = getBitmapFromSoftCache(urlString);
		if (bitmap != null) {
			mImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			if (Constants.DEBUG)
				Log.e("bitmap", "from cache");
		} else {
			executorService.submit(new LoadImages(urlString, mImageView, defaultIcon));

			mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(defaultIcon));
		}
	}

	/**
	 * Returns true when the view no longer wants url: its entry is gone or it now maps to a
	 * different URL.
	 */
	boolean ImageViewReused(String url, ImageView photoToLoad) {
		String tag = imageViews.get(photoToLoad);
		if (tag == null || !tag.equals(url))
			return true;
		return false;
	}

	class LoadImages implements Runnable {
		String urlString;
		ImageView mImageView;
		DisplayImages images;
		int defaultIcon;

		public LoadImages(String urlString, ImageView mImageView, int defaultIcon) {
			this.urlString = urlString;
			this.mImageView = mImageView;
			this.defaultIcon = defaultIcon;
		}

		@Override
		public void run() {
			synchronized (mPauseWorkLock) {
				// The while loop rechecks the flag after each wake-up, and an interrupt is ignored
				// so the worker keeps waiting.
				while (mPauseWork) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			if (!ImageViewReused(urlString, mImageView)) {
				Bitmap bitmap;
				bitmap = DownloadFromUrl(urlString);
				addBitmapToDiskCache(urlString, bitmap);
				if (Constants.DEBUG)
					Log.e("bitmap", "downloaded");
				images = new DisplayImages(urlString, mImageView, bitmap, defaultIcon);
				// Requires the view's context to be an Activity, since the result has to be posted
				// to its UI thread.
				Activity a = (Activity) mImageView.getContext();
				a.runOnUiThread(images);
			}

		}
	};

	class DisplayImages implements Runnable {
		ImageView mImageView;
		String urlString;
		Bitmap bitmap;
		int defaultIcon;

		public DisplayImages(String urlString, ImageView mImageView, Bitmap bitmap, int defaultIcon) {
			this.urlString = urlString;
			this.mImageView = mImageView;
			this.bitmap = bitmap;
			this.defaultIcon = defaultIcon;
		}

		@Override
		public void run() {
			// Checked again on the UI thread because the view may have been rebound while the
			// download ran; a null bitmap falls back to the default icon.
			if (!ImageViewReused(urlString, mImageView)) {
				if (bitmap != null)
					mImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				else {
					mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(defaultIcon));
				}
			}

		}
	};

	private Bitmap DownloadFromUrl(String urlString) {
		return decodeBitmapFromStream(urlString, getReqiredWidth(), getRequiredHeight());

	}

	private void addBitmapToSoftCache(String urlString, Bitmap bitmap) {
		Logger.i(TAG, "addBitmapToSoftCache");
		synchronized (softImageCache) {
			// An existing entry for the URL is kept rather than replaced.
			if(!softImageCache.containsKey(urlString)){
				SoftReference<Bitmap> soft = new SoftReference<Bitmap>(bitmap);
				softImageCache.put(urlString, soft);
			}
		}
	}

	/**
	 * A missing or collector-cleared reference drops the entry and reads from disk; any bitmap
	 * found is stored back as a fresh soft reference. Returns null when neither cache has it.
	 */
	private Bitmap getBitmapFromSoftCache(String key) {
		SoftReference<Bitmap> softRefer;
		synchronized (softImageCache) {
			softRefer = softImageCache.get(key);
		}
		Bitmap bitmap = null;
		if (softRefer != null) {
			bitmap = (Bitmap) softRefer.get();
		}
		if (bitmap == null) {
			synchronized (softImageCache) {
				softImageCache.remove(key);
			}
			bitmap = getBitmapFromDiskCache(key);
		}
		if(bitmap!=null){
			synchronized (softImageCache) {
				softImageCache.put(key, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	private void addBitmapToDiskCache(String url, Bitmap bitmap) {
		synchronized (mDiskLruImageCache) {
			// The disk key is the URL's hashCode as a decimal string, the same key
			// getBitmapFromDiskCache reads with.
			if (!mDiskLruImageCache.containsKey(String.valueOf(url.hashCode()))) {
				mDiskLruImageCache.put(String.valueOf(url.hashCode()), bitmap);
			}
			addBitmapToSoftCache(url, bitmap);
		}
	}

	private Bitmap getBitmapFromDiskCache(String url) {
		return mDiskLruImageCache.getBitmap(String.valueOf(url.hashCode()));
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (Constants.DEBUG) {
			Log.e("downloaded Image height & Width", height + " " + width);
			Log.e("required Image height & Width", reqHeight + " " + reqWidth);
		}

		// Takes the smaller ratio so the decode does not shrink either side below the request;
		// e.g. 800x600 against 100x100 gives min(8, 6) = 6. Integer division truncates, so a
		// 150-pixel side against 100 gives 1.
		inSampleSize = Math.min((width / reqWidth), (height / reqHeight));

		if (Constants.DEBUG)
			Log.e("inSampleSize", inSampleSize + "");
		return inSampleSize;
	}

	/**
	 * Returns null if the URL cannot be opened; the first pass decodes only bounds to choose
	 * inSampleSize.
	 */
	public static Bitmap decodeBitmapFromStream(String urlString, int reqWidth, int reqHeight) {

		URL url = null;
		InputStream is = null;
		try {
			url = new URL(urlString);
			is = (InputStream) url.getContent();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			closeQuietly(is);
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// The stream cannot be rewound after the bounds pass, so the URL is opened a second time
		// for the real decode.
		try {
			is = (InputStream) url.getContent();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			closeQuietly(is);
		}
		return bitmap;
	}

	/**
	 * Ignores null and logs close failures instead of throwing, so it can run inside finally
	 * blocks.
	 */
	private static void closeQuietly(InputStream is) {
		if (is == null)
			return;
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getRequiredHeight() {
		return requiredHeight;
	}

	/**
	 * Keeps the smaller value, e.g. measured 80 and required 100 gives 80; setReqiredWidth works
	 * the same way.
	 */
	public void setRequiredHeight(int measuredHeight, int requiredHeight) {
		this.requiredHeight = (requiredHeight > measuredHeight) ? measuredHeight : requiredHeight;
	}

	public int getReqiredWidth() {
		return requiredWidth;
	}

	public void setReqiredWidth(int measuredWidth, int requiredWidth) {
		this.requiredWidth = (requiredWidth > measuredWidth) ? measuredWidth : requiredWidth;
	}

	/**
	 * Recycles each bitmap still held and clears its reference; entries stay in the map, so later
	 * lookups find a cleared reference and fall back to disk.
	 */
	public void clearSoftCache() {
		Iterator iter = softImageCache.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			Bitmap bitmap = (Bitmap) softImageCache.get(key).get();
			if (bitmap != null) {
				bitmap.recycle();
				softImageCache.get(key).clear();
			}
		}
	}

	public void clearDiskMemory() {
		mDiskLruImageCache.clearCache();
	}

}
