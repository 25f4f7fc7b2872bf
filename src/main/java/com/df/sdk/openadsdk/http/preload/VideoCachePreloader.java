/*
 * Queues video preload requests onto one background worker thread, which hands them to
 * VideoCacheProxy. Before that, it lazily sets up a disk cache and the cache configuration.
 * preload() first calls init(), which builds the disk cache, switches caching and preloading on,
 * starts the proxy URL resolver and the worker, and then sets the proxy's limits. A request goes
 * from add() into a pending queue. Under the worker's monitor it is turned into a ready task and
 * dispatched by its type. Spent task objects go back into a small pool for reuse. getCachedUrl()
 * maps a request to its proxy URL without involving the worker.
 */
package com.df.sdk.openadsdk.http.preload;

import android.text.TextUtils;

import com.df.sdk.openadsdk.core.GlobalContext;
import com.df.sdk.openadsdk.http.VideoCacheConfig;
import com.df.sdk.openadsdk.http.VideoCacheProxy;
import com.df.sdk.openadsdk.http.ProxyUrlResolver;
import com.df.sdk.openadsdk.http.cache.DiskLruCache;
import com.df.sdk.openadsdk.http.utils.StorageUtils;
import com.df.sdk.openadsdk.http.utils.UrlUtils;
import com.df.sdk.openadsdk.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoCachePreloader {
    private static class InstanceHolder {
        public static final VideoCachePreloader INSTANCE = new VideoCachePreloader();
    }

    public static final boolean debugEnabled = LogUtils.isDebug();

    private PreloadWorker cacheThread;
    private HashMap<String, Boolean> preloadedUrls = new HashMap<>();

    public static VideoCachePreloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Setup is attempted when the singleton is built; if it fails, for example when storage is
     * unavailable, each preload() call tries init() again.
     */
    private VideoCachePreloader() {
        init();
    }

    /**
     * The whole loop body runs while holding this worker's monitor, which is released only inside
     * wait(). So add() callers block while the worker is dispatching, and a notify cannot be lost
     * between a queue check and wait().
     */
    class PreloadWorker extends Thread {
        /**
         * Reusable task record: add() sets type and request, and processPending copies the URL
         * fields out of the request and then clears it.
         */
        private class PreloadTask {
            public int type;
            public String url;
            public String[] urls;
            public int mode;
            public String cacheKey;
            public PreloadRequest request;
        }

        /**
         * Type code of every task created by add(); run() dispatches on this code.
         */
        private final int SINGLE_URL_PRELOAD = 0;

        /**
         * Spare task objects for reuse. The capacity is 10, so offer() drops a recycled task once
         * ten are stored, and poll() returns null when the pool is empty, which forces a new
         * allocation.
         */
        private final Queue<PreloadTask> taskPool = new ArrayBlockingQueue<>(10);
        private Queue<PreloadTask> pendingQueue = new LinkedBlockingQueue<>();
        private Queue<PreloadTask> readyQueue = new LinkedBlockingQueue<>();
        private boolean running = true;

        private void checkState() {
        }

        private void checkPool() {
        }

        /**
         * Only type and request are set here; the URL fields are filled later by processPending.
         */
        private PreloadTask obtainTask(int type, PreloadRequest request) {
            checkPool();
            LogUtils.d("VideoCachePreloader", "pool: " + taskPool.size());
            PreloadTask task = taskPool.poll();
            if (task == null) {
                task = new PreloadTask();
            }
            task.type = type;
            task.request = request;
            return task;
        }

        /**
         * Clears the URL and request fields so a pooled task keeps nothing from its last use; if
         * the pool is already full, the task is simply discarded.
         */
        private void recycleTask(PreloadTask task) {
            checkState();
            task.urls = null;
            task.url = null;
            task.type = -1;
            task.request = null;
            taskPool.offer(task);
        }

        /**
         * Synchronized because notify() must hold the monitor; it wakes the worker out of wait()
         * in run().
         */
        private synchronized void enqueue(PreloadTask task) {
            checkPool();
            pendingQueue.add(task);
            notify();
        }

        /**
         * Called only from processPending, which runs inside run()'s synchronized block, so
         * notify() here already holds the monitor.
         */
        private void enqueueReady(PreloadTask task) {
            checkState();
            if (task != null) {
                readyQueue.offer(task);
                notify();
            }
        }

        private void processPending() {
            checkState();
            while (true) {
                PreloadTask task = pendingQueue.poll();
                if (task == null) {
                    break;
                }
                task.url = task.request.url;
                task.urls = new String[]{task.request.url};
                task.mode = task.request.mode;
                task.cacheKey = task.request.cacheKey;
                if (!TextUtils.isEmpty(task.request.cacheKey)) {
                    task.url = task.request.cacheKey;
                }
                task.request = null;
                enqueueReady(task);
            }
        }

        /**
         * 请求预加载
         *
         * @param request
         */
        public void add(PreloadRequest request) {
            enqueue(obtainTask(SINGLE_URL_PRELOAD, request));
        }

        @Override
        public void run() {
            while (running) {
                synchronized (this) {
                    if (!pendingQueue.isEmpty()) {
                        processPending();
                    }
                    while (!readyQueue.isEmpty()) {
                        PreloadTask task = readyQueue.poll();
                        if (task != null) {
                            switch (task.type) {
                                case SINGLE_URL_PRELOAD: {
                                    // processPending always sets urls to a one-element array, so
                                    // tasks from add() take this branch; the fall-through to
                                    // cancel happens only when urls is null or empty.
                                    if (task.urls != null && task.urls.length > 0) {
                                        ArrayList<String> list = new ArrayList<>();
                                        for (String url : task.urls) {
                                            // Invalid URLs are dropped, and preload is still
                                            // called if the filtered list ends up empty.
                                            if (UrlUtils.isValidUrl(url)) {
                                                list.add(url);
                                            }
                                        }
                                        String[] urls = list.toArray(new String[list.size()]);
                                        // A non-empty cacheKey means task.url holds the key rather
                                        // than the source URL; this flag tells the proxy so,
                                        // matching getCachedUrl.
                                        boolean encodeUrl = !TextUtils.isEmpty(task.cacheKey);
                                        VideoCacheProxy.getInstance().preload(false, encodeUrl, task.mode, task.url, urls);
                                        break;
                                    }
                                }
                                // falls through to cancelling when there is nothing to preload
                                case 1:
                                    VideoCacheProxy.getInstance().cancel(task.url);
                                    break;
                                case 2: {
                                    VideoCacheProxy.getInstance().cancelAll();
                                    break;
                                }
                                // Stops all downloads, then resets the index cache and clears the
                                // disk cache, each only if it is configured.
                                case 3: {
                                    VideoCacheProxy.getInstance().cancelAll();
                                    if (VideoCacheConfig.getIndexCache() != null) {
                                        VideoCacheConfig.getIndexCache().reset();
                                    }
                                    if (VideoCacheConfig.getDiskCache() != null) {
                                        VideoCacheConfig.getDiskCache().clear();
                                    }
                                    break;
                                }
                                case 4: {
                                    VideoCacheProxy.getInstance().cancelAll();
                                    // The loop condition is checked only after the following
                                    // wait() returns, so the thread ends on its next wake-up.
                                    running = false;
                                    break;
                                }
                            }
                            // Tasks of any type are recycled, including types that match no case.
                            recycleTask(task);
                        }
                    }
                    // Sleeps until enqueue() notifies; an interrupt is printed and the loop
                    // continues.
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null when storage is unavailable or the DiskLruCache constructor throws IOException;
     * the size cap is 1024*1024*100 = 104,857,600 bytes.
     */
    private static DiskLruCache createDiskCache() {
        if (!StorageUtils.isStorageAvailable())
            return null;
        File cacheDir = new File(StorageUtils.getDirectory(StorageUtils.getContext(), "cache").getPath());
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        DiskLruCache cache = null;
        try {
            cache = new DiskLruCache(cacheDir);
            cache.setMaxSize(1024 * 1024 * 100L);
        } catch (IOException e) {
            e.printStackTrace();
            cache = null;
        }
        return cache;
    }

    /**
     * When init() fails, the request is not queued and false is returned.
     */
    public boolean preload(PreloadRequest request) {
        if (!init()) {
            return false;
        }
        cacheThread.add(request);
        return true;
    }

    public String getCachedUrl(PreloadRequest request) {
        if (request == null) {
            return null;
        }
        boolean encryptUrl = !TextUtils.isEmpty(request.cacheKey);
        String url = encryptUrl ? request.cacheKey : request.url;
        return ProxyUrlResolver.getInstance().getProxyUrl(false, encryptUrl, url, request.url);
    }

    /**
     * Synchronized and idempotent: once the worker exists, later calls return true without
     * repeating setup.
     */
    public synchronized boolean init() {
        if (cacheThread != null) {
            return true;
        }
        DiskLruCache cache = createDiskCache();
        if (cache == null) {
            return false;
        }

        VideoCacheConfig.setCacheEnabled(true);
        VideoCacheConfig.setPreloadEnabled(true);
        VideoCacheConfig.setCacheMode(1);

        ProxyUrlResolver.getInstance().start();
        try {
            cacheThread = new PreloadWorker();
            cacheThread.start();
            VideoCacheConfig.init(cache, GlobalContext.getContext());
            VideoCacheProxy.getInstance().setTimeouts(30000, 30000, 30000);
            // 10 * 1,048,576 - 1 = 10,485,759 bytes.
            VideoCacheProxy.getInstance().setMaxPreloadSize(10 * (1024 * 1024) - 1);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
