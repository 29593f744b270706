/*
 * Shows images fetched from URLs as ImageView backgrounds, backed by two cache tiers: an in-memory
 * map of soft references keyed by URL and a DiskBitmapCache keyed by the URL's hashCode string.
 * displayImage records the view's latest URL, then either shows a cached bitmap or shows the
 * placeholder and hands a BitmapLoadTask to a pool of five threads. Each task waits while loading
 * is paused, skips views rebound to another URL, downloads a scaled bitmap and stores it in both
 * tiers. It then posts a UiBackgroundUpdater to the activity's UI thread, which checks staleness
 * again before drawing.
 */
package com.privetix.android.cache2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.privetix.android.tools.Constants;
import com.privetix.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of disk space before the least recently used images are
     * evicted.
     */
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    /**
     * Relative path under the external or internal cache directory that DiskBitmapCache picks.
     */
    private static final String DISK_CACHE_DIR = "privetix/DiskImageCache";

    private static final String TAG = "ImageCacheLoader";

    private int memoryCacheSize;

    private ExecutorService executor;

    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure, and a
     * cleared entry is treated as a miss.
     */
    private HashMap<String, SoftReference<Bitmap>> memoryCache;

    private DiskBitmapCache diskCache;

    /**
     * Holds the latest URL requested for each view. Weak keys let discarded views drop out, and
     * the synchronized wrapper covers access from both the UI thread and worker threads.
     */
    private Map<ImageView, String> viewUrls = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Target decode size in pixels used by downloadBitmap; it stays 100 by 100 unless changed
     * through the clamping setters.
     */
    private int reqWidth = 100;

    private int reqHeight = 100;

    protected boolean paused = false;

    /**
     * Guards paused and is the monitor that load tasks wait on.
     */
    private final Object pauseLock = new Object();

    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
        executor = Executors.newFixedThreadPool(5);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = activityManager.getMemoryClass();
        // One eighth of the app's memory class, in bytes; a 64 MB class gives 1024 * 1024 * 64 / 8
        // = 8,388,608 bytes.
        memoryCacheSize = 1024 * 1024 * memClass / 8;
        if (Constants.DEBUG) {
            Log.e("memory for this application", memClass + " MB");
            Log.e("memory for cacheSize", memoryCacheSize / (1024 * 1024) + " MB");
        }

        // PNG is lossless, so Bitmap.compress ignores the quality value 70.
        diskCache =
                new DiskBitmapCache(context, DISK_CACHE_DIR, MAX_DISK_CACHE_SIZE,
                        CompressFormat.PNG, 70);

        memoryCache = new HashMap<String, SoftReference<Bitmap>>();

    }

    /**
     * Pausing only holds back tasks that have not yet reached their pause check, and a task
     * already downloading finishes regardless. Unpausing wakes every waiting task.
     */
    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            if (!this.paused) {
                pauseLock.notifyAll();
            }
        }
    }

    public void displayImage(String url, ImageView view, int placeHolderResId) {
        // Recorded first, so any task still loading an earlier URL for this view sees itself as
        // stale.
        viewUrls.put(view, url);
        // This lookup can fall through to the disk cache, so a disk read and decode may happen on
        // the calling thread.
        Bitmap bitmap = getFromMemoryCache(url);
        if (bitmap != null) {
            view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            if (Constants.DEBUG)
                Log.e("bitmap", "from cache");
        } else {
            BitmapLoadTask loadTask = new BitmapLoadTask(url, view, placeHolderResId);
            executor.submit(loadTask);
            view.setBackgroundDrawable(context.getResources().getDrawable(placeHolderResId));
        }
    }

    /**
     * True when the view has no recorded URL or a different one; for example, a view bound to A
     * and then to B makes A's task stale.
     */
    boolean isViewStale(String url, ImageView view) {
        String currentUrl = viewUrls.get(view);
        return (currentUrl == null || !currentUrl.equals(url));
    }

    /**
     * Represents a task for load bitmap to the image view
     *
     */
    class BitmapLoadTask implements Runnable {

        String url;

        ImageView view;

        UiBackgroundUpdater updater;

        int placeholderResId;

        public BitmapLoadTask(String url, ImageView view, int placeholderResId) {
            super();
            this.url = url;
            this.view = view;
            this.placeholderResId = placeholderResId;
        }

        @Override
        public void run() {
            synchronized (pauseLock) {
                // A loop rather than a single wait, so a spurious wakeup or a new pause keeps the
                // task waiting; interrupts are swallowed for the same reason.
                while (paused) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (isViewStale(url, view)) {
                return; // if view stale, download is canceled (stop processing
                // a thread)
            }
            Bitmap bitmap = downloadBitmap(url);
            // A failed download (null) is not cached; the updater below restores the placeholder.
            if (bitmap != null) {
                storeBitmap(url, bitmap);
            }
            if (Constants.DEBUG)
                Log.e("bitmap", "downloaded");
            updater = new UiBackgroundUpdater(url, view, bitmap, placeholderResId);
            // The view must belong to an Activity, otherwise this cast throws and the result is
            // never shown.
            Activity activity = (Activity) view.getContext();
            activity.runOnUiThread(updater);
        }
    }

    private Bitmap downloadBitmap(String url) {
        // Height comes before width here to match downloadScaledBitmap's parameter order.
        return downloadScaledBitmap(url, getReqHeight(), getReqWidth());
    }

    class UiBackgroundUpdater implements Runnable {

        String url;

        ImageView view;

        Bitmap bitmap;

        int placeholderResId;

        public UiBackgroundUpdater(String url, ImageView view, Bitmap bitmap, int placeholderResId) {
            this.url = url;
            this.view = view;
            this.bitmap = bitmap;
            this.placeholderResId = placeholderResId;
        }

        public void run() {
            // Checked again on the UI thread because the view may have been rebound during the
            // download.
            if (!isViewStale(url, view)) {
                if (bitmap != null) {
                    view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                } else {
                    view.setBackgroundDrawable(context.getResources().getDrawable(placeholderResId));
                }
            }
        }
    }

    private void addToMemoryCache(String url, Bitmap bitmap) {
        Logger.log(TAG, "addBitmapToSoftCache");
        synchronized (memoryCache) {
            // An existing key keeps its reference, even one whose bitmap has already been cleared.
            if (!memoryCache.containsKey(url)) {
                memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
    }

    /**
     * A missing or cleared soft reference is removed and the disk cache is tried next. Any hit,
     * from memory or disk, is stored back as a fresh soft reference, so disk hits move into
     * memory. The lock covers only map operations, not the disk read.
     */
    private Bitmap getFromMemoryCache(String url) {
        SoftReference<Bitmap> bitmapRef;
        synchronized (memoryCache) {
            bitmapRef = memoryCache.get(url);
        }
        Bitmap bitmap = null;
        if (bitmapRef != null) {
            bitmap = bitmapRef.get();
        }
        if (bitmap == null) {
            synchronized (memoryCache) {
                memoryCache.remove(url);
            }
            bitmap = getFromDiskCache(url);
        }
        if (bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }

    private void storeBitmap(String url, Bitmap bitmap) {
        // Locking on diskCache keeps two workers from interleaving the contains check and the put
        // for the same key.
        synchronized (diskCache) {
            if (!diskCache.contains(String.valueOf(url.hashCode()))) {
                diskCache.put(String.valueOf(url.hashCode()), bitmap);
            }
            addToMemoryCache(url, bitmap);

        }
    }

    private Bitmap getFromDiskCache(String key) {
        return diskCache.get(String.valueOf(key.hashCode()));
    }

    /**
     * Uses integer ratios: a 1600 by 1200 image with a 100 by 100 request gives widthRatio 16 and
     * heightRatio 12, so the method returns 12. BitmapFactory rounds that down to 8, so the decode
     * is 200 by 150. An image smaller than the request gives 0, which the decoder treats as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (Constants.DEBUG) {
            Log.e("downloaded Image height & Width", height + " " + width);
            Log.e("required Image height & Width", reqHeight + " " + reqWidth);
        }

        // Calculate ratios of height and width to requested height and width
        final int heightRatio = height / reqHeight;
        final int widthRatio = width / reqWidth;

        // Choose the smallest ratio as inSampleSize value, this will guarantee
        // a final image with both dimensions larger than or equal to the
        // requested height and width.
        final int inSampleSize = Math.min(widthRatio, heightRatio);

        if (Constants.DEBUG)
            Log.e("inSampleSize", "" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Downloads bitmap from specified url and convert to desired size
     */
    public static Bitmap downloadScaledBitmap(String url, int reqHeight,
                                              int reqWidth) {
        InputStream in = null;
        URL urlObject = null;
        try {
            // The URL is opened twice, because the bounds pass uses up the first stream and the
            // real decode needs a second connection. Any failure to open the URL returns null.
            urlObject = new URL(url);
            in = (InputStream) urlObject.getContent();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decode bitmap with inSampleSize set
        try {
            in = (InputStream) urlObject.getContent();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeStream(in, null, options);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * @return the reqWidth
     */
    public int getReqWidth() {
        return reqWidth;
    }

    /**
     * @param maxValue maximum width that can be set
     * @param reqWidth the reqWidth to set
     */
    public void setReqWidth(int maxValue, int reqWidth) {
        // Clamps to maxValue, so setReqWidth(800, 1200) stores 800.
        this.reqWidth = reqWidth <= maxValue ? reqWidth : maxValue;
    }

    /**
     * @return the reqHeight
     */
    public int getReqHeight() {
        return reqHeight;
    }

    /**
     * @param maxValue maximum height that can be set
     * @param reqHeight the reqHeight to set
     */
    public void setReqHeight(int maxValue, int reqHeight) {
        this.reqHeight = reqHeight <= maxValue ? reqHeight : maxValue;
    }

    /**
     * call this method to recycle memory cache
     */
    public void recycleMemoryCache() {
        Bitmap bitmap = null;
        // Recycles each live bitmap and clears its reference but leaves the keys in place;
        // getFromMemoryCache later removes those keys and falls back to disk.
        for (String key : memoryCache.keySet()) {
            bitmap = memoryCache.get(key).get();
            if (bitmap != null) {
                bitmap.recycle();
                memoryCache.get(key).clear();
            }
        }
    }

    /**
     * Flush any buffered data
     */
    public void flushDiskCache() {
        diskCache.flush();
    }
}
