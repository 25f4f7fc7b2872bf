package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The support part's files from the network: a picture or page is downloaded once into the
 * cache folder under the MD5 of its address and read from there afterwards.
 */
public class HttpUtils {

    public interface HttpCallback {
        void onResult(JSONObject result);
    }

    public static String encodeJson(JSONObject obj) {
        try {
            return URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Downloads url on a new thread and answers on the calling thread with {"path": local file},
     * or null when it could not be had. In offline mode only a file already downloaded counts.
     */
    public static void fetchUserInfo(final Context context, final boolean offlineMode,
            final String url, final HttpCallback callback) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = getFilePath(downloadFile(context, url, offlineMode));
                JSONObject result = null;
                if (path != null) {
                    try {
                        result = new JSONObject().put("path", path);
                    } catch (Exception e) {
                        Logger.error("HttpUtils", "result error", e);
                    }
                }
                final JSONObject answer = result;
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(answer);
                        }
                    });
                }
            }
        }).start();
    }

    /** The local copy of url, downloaded now unless it is there already; null on failure. */
    public static File downloadFile(Context context, String url, boolean offlineMode) {
        if (url == null || url.length() == 0) {
            return null;
        }
        File file = new File(context.getCacheDir(), Md5Util.md5(url));
        if (file.exists() || offlineMode) {
            return file.exists() ? file : null;
        }
        return download(url, file) ? file : null;
    }

    /** Downloads url into file, which appears only once it is complete. */
    public static boolean download(String url, File file) {
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(SdkConfig.resolveUrl(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.debug("HttpUtils", "download failed, code = ", conn.getResponseCode(), " url = ", url);
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            return part.renameTo(file);
        } catch (Exception e) {
            Logger.error("HttpUtils", "download error: ", url, e);
            part.delete();
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String getFilePath(File file) {
        return file == null ? null : file.getAbsolutePath();
    }
}
