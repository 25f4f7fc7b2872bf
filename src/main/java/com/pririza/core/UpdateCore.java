package com.pririza.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pririza.InstallManager;
import com.pririza.bean.UpdateInfo;
import com.pririza.download.DownloadListener;
import com.pririza.download.task.DownloadTask;
import com.pririza.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the update tasks: a started task asks the update server off the main thread and answers
 * its listener on the main thread. As DownloadManager's core it hands each package that downloaded
 * well to the installer.
 */
public class UpdateCore implements DownloadListener {
    private static final UpdateCore INSTANCE = new UpdateCore();
    private final Map<Integer, UpdateListener> tasks = new HashMap<Integer, UpdateListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int nextIndex;
    private Context context;

    public static UpdateCore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public synchronized int addTask(String packageName, UpdateListener listener) {
        Logger.log("TASK: " + nextIndex + " checks " + packageName);
        tasks.put(nextIndex, listener);
        return nextIndex++;
    }

    public synchronized void removeTask(int index) {
        tasks.remove(index);
    }

    public void startTask(Context ctx, int index) {
        final UpdateListener listener;
        synchronized (this) {
            listener = tasks.get(index);
        }
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpdateRequest request = new UpdateRequest();
                new UpdateChecker().queryUpdate(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int order = listener.handleResponse(request, new Boolean[] {false});
                        UpdateInfo info = request.infos.isEmpty() ? null : request.infos.get(0);
                        listener.onComplete(false, order, request, info);
                    }
                });
            }
        }, "update-query").start();
    }

    @Override
    public void onProgress(DownloadTask task) {
    }

    @Override
    public void onFinish(DownloadTask task, boolean completed) {
        if (completed) {
            InstallManager.getInstance().install(context, task);
        }
    }
}
