package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.download.FileDownloadTask;

/**
 * Downloads a picture in the background: execute(url, path), as FileDownloadTask does.
 */
public class DownloadImageTask extends FileDownloadTask {

    public DownloadImageTask(Context context) {
        super(context);
    }
}
