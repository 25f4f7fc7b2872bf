package com.pririza.download;

import android.os.Handler;
import android.os.Looper;

import com.pririza.core.UpdateCore;
import com.pririza.download.task.DownloadTask;
import com.pririza.util.AppContext;
import com.pririza.util.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads packages into files/update/KEY.apk, checks their md5, and tells the core, then the
 * listeners. A task stays registered by its key unless its download failed.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateCore core;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void setCore(UpdateCore core) {
        this.core = core;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public synchronized DownloadTask getTask(String key) {
        return tasks.get(key);
    }

    /**
     * Starts the download on its own thread; a task already downloading is not started again.
     */
    public synchronized void download(final DownloadTask task) {
        if (task.status == 1) {
            return;
        }
        task.status = 1;
        tasks.put(task.key, task);
        new Thread(new Runnable() {
            @Override
            public void run() {
                finish(task, fetch(task));
            }
        }, "update-download").start();
    }

    private boolean fetch(final DownloadTask task) {
        File file = new File(AppContext.get().getFilesDir(), "update/" + task.key + ".apk");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            task.downloadedSize = 0;
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                md5.update(buf, 0, n);
                task.downloadedSize += n;
                for (DownloadListener listener : listeners) {
                    listener.onProgress(task);
                }
            }
            out.close();
            in.close();
            // A patch is checked against its own md5.
            String expected = task.diffUrl != null ? task.diffMd5 : task.apkMd5;
            if (String.format("%032x", new BigInteger(1, md5.digest())).equalsIgnoreCase(expected)) {
                task.filePath = file.getPath();
                return true;
            }
            Logger.logError(10005);
        } catch (Exception e) {
            Logger.log("DOWNLOAD: " + e);
            Logger.logError(10004);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        file.delete();
        return false;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Hands the end to the core, then to the listeners, on the main thread.
     */
    private synchronized void finish(final DownloadTask task, final boolean completed) {
        Logger.log("DOWNLOAD: " + (completed ? "done " + task.filePath : "failed"));
        task.status = completed ? 0 : -1;
        if (!completed) {
            tasks.remove(task.key);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (core != null) {
                    core.onFinish(task, completed);
                }
                for (DownloadListener listener : listeners) {
                    listener.onFinish(task, completed);
                }
            }
        });
    }
}
