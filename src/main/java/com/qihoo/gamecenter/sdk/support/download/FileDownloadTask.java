package com.qihoo.gamecenter.sdk.support.download;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.support.utils.HttpUtils;

import java.io.File;

/**
 * Downloads a file in the background: execute(url, path). The file appears at path only once it
 * is complete; the result is the path, or null on failure.
 */
public class FileDownloadTask extends AsyncTask<String, Void, String> {
    protected final Context context;

    public FileDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        return HttpUtils.download(params[0], new File(params[1])) ? params[1] : null;
    }
}
