package com.pririza.download;

import com.pririza.download.task.DownloadTask;

/**
 * Told of a download's progress on its thread, and of its end on the main thread.
 */
public interface DownloadListener {

    void onProgress(DownloadTask task);

    /**
     * @param completed true when the package downloaded and its md5 matched
     */
    void onFinish(DownloadTask task, boolean completed);
}
