package com.df.sdk.openadsdk.http;

import android.content.Context;

import com.df.sdk.openadsdk.http.cache.DiskLruCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings and stores of the video cache, set by VideoCachePreloader.init.
 */
public class VideoCacheConfig {
    private static volatile boolean cacheEnabled;
    private static volatile boolean preloadEnabled;
    private static volatile int cacheMode;
    private static volatile Context context;
    private static volatile DiskLruCache diskCache;
    private static volatile IndexCache indexCache;

    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    public static boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public static void setCacheMode(int mode) {
        cacheMode = mode;
    }

    public static void init(DiskLruCache cache, Context appContext) {
        diskCache = cache;
        indexCache = new IndexCache();
        context = appContext;
    }

    public static DiskLruCache getDiskCache() {
        return diskCache;
    }

    public static IndexCache getIndexCache() {
        return indexCache;
    }

    /** What the server said of each kept entry: its content type. */
    public static class IndexCache {
        private final Map<String, String> types = new ConcurrentHashMap<>();

        public void put(String key, String type) {
            if (type != null) {
                types.put(key, type);
            }
        }

        public String getType(String key) {
            return types.get(key);
        }

        public void reset() {
            types.clear();
        }
    }
}
