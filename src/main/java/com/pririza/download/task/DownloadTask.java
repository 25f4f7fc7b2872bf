package com.pririza.download.task;

/**
 * One package to download, keyed by KeyUtil.toKey of its update's unique key.
 */
public class DownloadTask {
    public String key;
    public String url;
    public String apkId;
    public String mimeType;
    public String extra;
    public String apkMd5;
    public String signatureMd5;
    public String diffUrl;
    public String diffMd5;
    public String originalUrl;
    public String expectedMd5;
    /**
     * The downloaded package, set once its md5 matched.
     */
    public String filePath;
    /**
     * -2 waiting, 1 downloading, 0 downloaded, -1 failed.
     */
    public int status;
    /**
     * 1 a package the user installs, 2 one meant to install without the user.
     */
    public int type;
    public long totalSize;
    public long downloadedSize;
    public long diffSize;
    public long fileSize;

    public boolean isSilentAllowed() {
        return type == 2;
    }

    /**
     * Where the app cannot install by itself, the package goes to the system installer as a plain
     * one.
     */
    public void prepareSilent() {
        type = 1;
    }
}
