/*
 * Fetches drawables by URL, with one new thread per URL, and caches them for the life of the
 * loader. loadDrawable returns the cached drawable, or else a placeholder, and starts at most one
 * fetch per URL while that fetch is pending. Once fetch has cached a drawable, it sends every
 * registered handler its what code, and the handler redraws by calling loadDrawable again. The
 * cache, the pending set and the handlers map are all guarded by the loader's own monitor.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Loads drawables from http URLs on a background thread and keeps them. When one has arrived,
 * every registered handler gets its message, and may then ask again to get the drawable.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private final Context context;
    private final Map<String, Drawable> cache = new HashMap<String, Drawable>();
    /**
     * URLs whose fetch thread is still running; a second loadDrawable call for the same URL finds
     * it here and starts no duplicate thread.
     */
    private final HashSet<String> loading = new HashSet<String>();
    /**
     * Each handler mapped to the what code it is sent; registering a handler twice keeps only its
     * latest code.
     */
    private final Map<Handler, Integer> handlers = new HashMap<Handler, Integer>();

    public ImageLoader(Context context) {
        this.context = context;
    }

    public synchronized void addHandler(Handler handler, int what) {
        handlers.put(handler, what);
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * The drawable when it has been loaded; else starts loading it, if it is not loading yet, and
     * returns the drawable of defaultResId, or null when that is 0. A failed load is only logged,
     * and the next call tries again.
     */
    public synchronized Drawable loadDrawable(final String url, int defaultResId) {
        Drawable drawable = cache.get(url);
        if (drawable != null) {
            return drawable;
        }
        if (loading.add(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch(url);
                }
            }).start();
        }
        return defaultResId == 0 ? null : context.getResources().getDrawable(defaultResId);
    }

    private void fetch(String url) {
        Drawable drawable = null;
        try {
            InputStream in = new URL(url).openStream();
            try {
                drawable = Drawable.createFromStream(in, url);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "load " + url + " failed", e);
        }
        // The network read happens outside the lock, and only the shared collections are touched
        // under it. On failure no handler is told, so the placeholder stays until something calls
        // loadDrawable again.
        synchronized (this) {
            loading.remove(url);
            if (drawable == null) {
                return;
            }
            cache.put(url, drawable);
            for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
                entry.getKey().sendEmptyMessage(entry.getValue());
            }
        }
    }
}
