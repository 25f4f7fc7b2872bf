package com.qihoo.gamecenter.sdkdownload.core.model;

import com.qihoo.gamecenter.sdkdownload.utils.listener.DownloadResInfo;

/**
 * One download the DownloadCenter runs.
 */
public class DownloadTask extends DownloadResInfo {

    /** How far it is, 0 to 100. */
    public int getPercent() {
        return totalBytes <= 0 ? 0 : (int) (currentBytes * 100 / totalBytes);
    }
}
