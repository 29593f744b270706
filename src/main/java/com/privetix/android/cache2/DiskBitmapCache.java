/*
 * Stores Bitmaps on disk in a size-bounded LRU cache from the DiskLruCache library, with one
 * compressed file per key. The constructor opens the cache under the app's cache directory. put
 * compresses through an editor and then commits or aborts it, while get and contains open a
 * snapshot and close it in finally. If opening fails, the cache field stays null and every public
 * method does nothing, returning null or false.
 */
package com.privetix.android.cache2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskBitmapCache {

    /**
     * Buffer size for both the read and the write streams: 8 * 1024 = 8192 bytes.
     */
    private static final int IO_BUFFER_SIZE = 8 * 1024;

    /**
     * Passed to DiskLruCache.open; if it differs from the value recorded in an existing journal,
     * the library discards that cache.
     */
    private static final int APP_VERSION = 1;

    /**
     * Each entry holds a single value, which is why streams are opened at index 0.
     */
    private static final int VALUE_COUNT = 1;

    private CompressFormat compressFormat = CompressFormat.JPEG;

    private int compressQuality = 70;

    private com.jakewharton.disklrucache.DiskLruCache diskCache;

    public DiskBitmapCache(Context context, String uniqueName, int diskCacheSize,
                           CompressFormat compressFormat, int compressQuality) {
        try {
            // diskCacheSize is the byte limit beyond which the library evicts the least recently
            // used entries.
            diskCache = com.jakewharton.disklrucache.DiskLruCache.open(getCacheFile(context, uniqueName), APP_VERSION, VALUE_COUNT, diskCacheSize);
            this.compressFormat = compressFormat;
            this.compressQuality = compressQuality;
        } catch (IOException e) {
            // The exception is only printed and diskCache remains null, so the object can still be
            // used but caches nothing.
            e.printStackTrace();
        }

    }

    private boolean writeBitmap(Bitmap bitmap, com.jakewharton.disklrucache.DiskLruCache.Editor editor) throws IOException, FileNotFoundException {
        OutputStream out = null;
        boolean writeSuccess = false;
        try {
            // Writes go to the editor's value 0, and get cannot see them until commit.
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            writeSuccess = bitmap.compress(compressFormat, compressQuality, out);
        } finally {
            if (out != null) {
                // Closed in finally so the editor's file is released even when compress throws.
                out.close();
            }
        }
        // Returns Bitmap.compress's own result, which put uses to choose between commit and abort.
        return writeSuccess;
    }

    /**
     * Uses internal storage when external storage is not mounted or getExternalCacheDir fails; it
     * can return null, which is caught here. Example: "privetix/DiskImageCache" gives <cache
     * dir>/privetix/DiskImageCache.
     */
    private File getCacheFile(Context context, String uniqueName) {
        String cachePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                cachePath = context.getExternalCacheDir().getPath();
            } catch (Exception e) {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    public void put(String key, Bitmap data) {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = null;
        if (diskCache != null) {
            try {
                // edit returns null while another edit of the same key is still open, and then
                // this put is dropped.
                editor = diskCache.edit(key);
                if (editor == null) {
                    return;
                }
                if (writeBitmap(data, editor)) {
                    // Flushes the journal and then commits; if compress fails, the editor aborts
                    // instead, so no half-written entry remains.
                    diskCache.flush();
                    editor.commit();
                } else {
                    editor.abort();
                }
            } catch (IOException e) {
                // Errors from abort are ignored because the put is already failing and nothing is
                // reported to the caller.
                try {
                    if (editor != null) {
                        editor.abort();
                    }
                } catch (IOException e1) {
                }
            }
        }
    }

    public Bitmap get(String key) {
        Bitmap bitmap = null;
        if (diskCache != null) {
            InputStream inputStream = null;
            com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = null;
            try {
                // Returns null when the key was never committed or has been evicted.
                snapshot = diskCache.get(key);
                if (snapshot == null) {
                    return null;
                }
                inputStream = snapshot.getInputStream(0);
                if (inputStream != null) {
                    BufferedInputStream buffIn = new BufferedInputStream(inputStream, IO_BUFFER_SIZE);
                    // Decoding must finish before the snapshot is closed in finally, because the
                    // stream belongs to it; undecodable data yields a null bitmap.
                    bitmap = BitmapFactory.decodeStream(buffIn);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }
            }

        }
        return bitmap;
    }

    public boolean contains(String key) {
        boolean contained = false;
        if (diskCache != null) {
            com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = null;
            try {
                // A snapshot is opened only to test existence, and the library counts this as an
                // access, which refreshes the entry's place in the LRU order.
                snapshot = diskCache.get(key);
                contained = snapshot != null;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }
            }
        }
        return contained;
    }

    public void flush() {
        if (diskCache != null) {
            try {
                diskCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public File getDirectory() {
        return diskCache == null ? null : diskCache.getDirectory();
    }
}
