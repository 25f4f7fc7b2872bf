package com.qihoo.gamecenter.sdkdownload.utils.listener;

/**
 * Where a download stands. status is 192 while it runs, 200 when it has finished, 400 when it
 * failed (errorMessage says why).
 */
public class DownloadResInfo {
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 400;

    public String url;
    public String savePath;
    public int status;
    public String errorMessage = "";
    public long currentBytes;
    public long totalBytes;
}
