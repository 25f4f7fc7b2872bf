package com.df.sdk.openadsdk.http;

import com.df.sdk.openadsdk.http.listener.ResponseListener;
import com.df.sdk.openadsdk.http.utils.UrlUtils;
import com.df.sdk.openadsdk.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads videos into the disk cache: preloads in the background, and whole videos on demand
 * for the local proxy ({@link ProxyUrlResolver}). An entry is named by the MD5 of its key, the
 * cache key or else the video's address.
 */
public class VideoCacheProxy {
    private static final VideoCacheProxy INSTANCE = new VideoCacheProxy();

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "video-cache");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, HttpRequest> preloads = new ConcurrentHashMap<>();
    private final ResponseListener finished = (request, resultCode) -> {
        preloads.remove(request.key, request);
        LogUtils.d("VideoCacheProxy", "preload " + request.key + ": " + resultCode);
    };
    private volatile int connectTimeout = 15000;
    private volatile int readTimeout = 15000;
    volatile int socketTimeout = 15000;
    private volatile long maxPreloadSize = Long.MAX_VALUE;

    public static VideoCacheProxy getInstance() {
        return INSTANCE;
    }

    public void setTimeouts(int connectTimeout, int readTimeout, int socketTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.socketTimeout = socketTimeout;
    }

    /** Videos larger than this are not preloaded; the proxy still fetches them when played. */
    public void setMaxPreloadSize(long size) {
        maxPreloadSize = size;
    }

    /**
     * Starts downloading the first of urls that answers into the entry of key, unless preloading
     * is off, the entry is kept or already being preloaded. The first flag and mode are passed by
     * the preloader and select nothing here; with encodeUrl the key is a cache key, not the URL.
     */
    public void preload(boolean flag, boolean encodeUrl, int mode, String key, String[] urls) {
        String name = UrlUtils.md5(key);
        if (!VideoCacheConfig.isPreloadEnabled() || urls.length == 0
                || VideoCacheConfig.getDiskCache().get(name) != null || preloads.containsKey(name)) {
            return;
        }
        HttpRequest request = new HttpRequest(name, urls, maxPreloadSize, timeout(), finished);
        preloads.put(name, request);
        EXECUTOR.execute(request);
    }

    public void cancel(String key) {
        HttpRequest request = preloads.remove(UrlUtils.md5(key));
        if (request != null) {
            request.cancel();
        }
    }

    public void cancelAll() {
        for (HttpRequest request : preloads.values()) {
            request.cancel();
        }
        preloads.clear();
    }

    /** Downloads the whole video into the entry named name, on the calling thread. */
    HttpRequest download(String name, String[] urls) {
        HttpRequest request = new HttpRequest(name, urls, Long.MAX_VALUE, timeout(), null);
        request.run();
        return request;
    }

    /** The HTTP stack takes one timeout for connecting and for each read. */
    private long timeout() {
        return Math.max(connectTimeout, readTimeout);
    }
}
