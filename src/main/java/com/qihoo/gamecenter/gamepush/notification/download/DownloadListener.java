package com.qihoo.gamecenter.gamepush.notification.download;

/**
 * Answers a ResourceDownloader on the main thread with the local file, or null when the download
 * failed.
 */
public interface DownloadListener {
    void onDownloadFinished(String filepath);
}
