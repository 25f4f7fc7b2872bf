package com.qihoo.gamecenter.sdkdownload.utils.listener;

/**
 * A download's events, called on the download's thread.
 */
public interface DownloadListener2 {

    boolean onStartDownload(DownloadResInfo info);

    int onProgress(DownloadResInfo info);

    int onFinishDownload(DownloadResInfo info, boolean success);
}
