package com.qihoo.gamecenter.gamepush.notification.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a push notification's picture or sound into the cache, named by the url's hash and
 * the given extension; a file already there is not fetched again.
 */
public class ResourceDownloader extends AsyncTask<String, Void, String> {

    private final Context context;
    private final String extension;
    private final DownloadListener listener;

    public ResourceDownloader(Context context, String extension, DownloadListener listener) {
        this.context = context;
        this.extension = extension;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        String url = urls.length > 0 ? urls[0] : null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "game_push");
        File file = new File(dir, Integer.toHexString(url.hashCode()) + extension);
        if (file.exists()) {
            return file.getPath();
        }
        dir.mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(url).openStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            CommonLog.error("ResourceDownloader", e);
            file.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    @Override
    protected void onPostExecute(String path) {
        listener.onDownloadFinished(path);
    }
}
