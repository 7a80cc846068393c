/*
 * Downloads images over HTTP on a two-thread pool, caches the decoded bitmaps in memory and sets
 * them on their ImageView through a main-thread handler. One process-wide instance holds the
 * cache, pool and handler. A failed download or decode leaves the view's current image in place
 * and caches nothing.
 */
package com.evdavan.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.evdavan.sdk.util.LogUtil2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image by URL on a background thread and sets it on the ImageView on the main thread.
 * The view is tagged with its URL, so a view reused for another URL meanwhile is left alone.
 * Decoded images are kept in a small memory cache (4 MB).
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static ImageLoader sInstance;

    /**
     * Sizes are counted in bytes via getByteCount, so the budget holds about one 1024×1024
     * ARGB_8888 image (4 bytes per pixel = 4 MB) before older entries are evicted.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * At most two downloads run at once and the rest queue; a URL requested again before its first
     * download finishes is downloaded twice.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /**
     * The context is not used; the first call creates the one loader for the whole process.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    public void displayImage(ImageView imageView, String url) {
        display(imageView, url);
    }

    public void display(final ImageView imageView, final String url) {
        if (imageView == null || url == null || url.length() == 0) {
            return;
        }
        // The tag is set before the cache check, so a pending download for this view's earlier URL
        // sees a different tag and does not overwrite the new image.
        imageView.setTag(url);
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                mCache.put(url, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the main thread just before setting, so only the
                        // view's latest request wins.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 gives null, so nothing is cached or shown.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil2.error(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream gives null for data it cannot decode, which display treats like a
                // failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "load failed " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a bad status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
