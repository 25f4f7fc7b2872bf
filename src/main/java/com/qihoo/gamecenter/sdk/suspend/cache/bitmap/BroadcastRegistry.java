package com.qihoo.gamecenter.sdk.suspend.cache.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The floating icon part's pictures in memory, by their url: the images ImageDisplayManager
 * keeps, read back by the menu items. (Not the personal centre's BroadcastRegistry.)
 */
public class BroadcastRegistry {

    private static BroadcastRegistry instance;

    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static synchronized BroadcastRegistry getInstance() {
        if (instance == null) {
            instance = new BroadcastRegistry();
        }
        return instance;
    }

    public Bitmap getCachedBitmap(String url) {
        return url == null ? null : bitmaps.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        bitmaps.put(url, bitmap);
    }

    public void clear() {
        bitmaps.evictAll();
    }
}
