package com.qihoo.gamecenter.sdkdownload.core;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdkdownload.core.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadUtils;
import com.qihoo.gamecenter.sdkdownload.utils.listener.DownloadListener2;

import java.io.File;
import java.util.HashMap;

/**
 * Runs downloads, one per address at a time, on the served okdownload library. startDownload
 * gives the task; a task already running for the address comes back with status 192 and no new
 * download starts.
 */
public class DownloadCenter {
    private static final DownloadCenter instance = new DownloadCenter();
    private final HashMap running = new HashMap();

    public static DownloadCenter getInstance() {
        return instance;
    }

    public synchronized DownloadTask startDownload(String url, String savePath, final DownloadListener2 listener) {
        DownloadTask current = (DownloadTask) running.get(url);
        if (current != null) {
            return current;
        }
        final DownloadTask task = new DownloadTask();
        task.url = url;
        task.savePath = savePath;
        task.status = DownloadTask.STATUS_RUNNING;
        running.put(url, task);
        File file = new File(savePath);
        com.liulishuo.okdownload.DownloadTask download = new com.liulishuo.okdownload.DownloadTask
                .Builder(SdkConfig.resolveUrl(url), file.getParentFile())
                .setFilename(file.getName())
                .setAutoCallbackToUIThread(false)
                .setPassIfAlreadyCompleted(false)
                .build();
        download.enqueue(new DownloadListener1() {
            public void taskStart(com.liulishuo.okdownload.DownloadTask t, Listener1Assist.Listener1Model model) {
                DownloadUtils.log("start " + task.url);
                listener.onStartDownload(task);
            }

            public void retry(com.liulishuo.okdownload.DownloadTask t, ResumeFailedCause cause) {
            }

            public void connected(com.liulishuo.okdownload.DownloadTask t, int blockCount, long currentOffset, long totalLength) {
                task.totalBytes = totalLength;
            }

            public void progress(com.liulishuo.okdownload.DownloadTask t, long currentOffset, long totalLength) {
                task.currentBytes = currentOffset;
                task.totalBytes = totalLength;
                listener.onProgress(task);
            }

            public void taskEnd(com.liulishuo.okdownload.DownloadTask t, EndCause cause, Exception realCause,
                    Listener1Assist.Listener1Model model) {
                boolean success = cause == EndCause.COMPLETED;
                task.status = success ? DownloadTask.STATUS_SUCCESS : DownloadTask.STATUS_FAILED;
                task.errorMessage = success ? "" : (realCause != null ? realCause.getMessage() : cause.name());
                DownloadUtils.log("end " + task.url + " " + cause);
                synchronized (DownloadCenter.this) {
                    running.remove(task.url);
                }
                listener.onFinishDownload(task, success);
            }
        });
        return task;
    }
}
