/*
 * Keeps icon drawables in a static map keyed by string, with a one-entry shortcut for repeated
 * lookups of the same key. getOrLoad falls back to reading a bitmap through FileCache and stores
 * the result in the map.
 */
package com.solrivan.interactivelauncher.android;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.util.FileCache;

import java.util.HashMap;

public class IconCache {

    private static HashMap<String, Drawable> drawableCache = new HashMap<>();
    private static String cachedKey;
    private static Drawable cachedDrawable = null;

    public static Drawable getCached(String key) {
        // The shortcut applies only when the previous lookup found a drawable; after a miss, the
        // map is searched again. A null key throws here.
        if(key.equals(cachedKey) && cachedDrawable != null) return cachedDrawable;
        cachedDrawable = drawableCache.get(key);
        cachedKey = key;
        return cachedDrawable;
    }

    public static void putCached(String key, Drawable d) {
        drawableCache.put(key, d);
    }

    public static Drawable getOrLoad(String key) {
        Drawable d = getCached(key);
        if(d == null) {
            Bitmap b = new FileCache(key, App.activityContext).loadBitmap();
            d = new BitmapDrawable(b);
            putCached(key, d);
        }
        return d;
    }
}
