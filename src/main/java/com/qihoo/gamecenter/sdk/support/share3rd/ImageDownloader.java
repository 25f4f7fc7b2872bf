package com.qihoo.gamecenter.sdk.support.share3rd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picture to share into the cache, off the main thread, and hands on (on the main
 * thread) the picture, a copy small enough to share, its address and the cached file; a picture
 * that could not be had comes as nulls.
 */
public class ImageDownloader {

    private static final long MAX_SHARE_BYTES = 2 * 1024 * 1024;

    public interface DownloadCallback {
        void onLoaded(Bitmap original, Bitmap local, String imageUrl, String localPath);
    }

    /** A picture to fetch, cached under name (by default its address's MD5). */
    public Request request(String name, String imageUrl) {
        return new Request(TextUtils.isEmpty(name) ? Md5Util.md5(String.valueOf(imageUrl)) : name, imageUrl);
    }

    public static class Request {
        private final String name;
        private final String imageUrl;
        private DownloadCallback callback;

        Request(String name, String imageUrl) {
            this.name = name;
            this.imageUrl = imageUrl;
        }

        public Request setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public void load() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap original = null;
                    Bitmap local = null;
                    String path = null;
                    try {
                        File file = new File(System.getProperty("java.io.tmpdir"), "share_" + name);
                        if (!file.exists()) {
                            HttpURLConnection connection = (HttpURLConnection) new URL(
                                    SdkConfig.resolveUrl(imageUrl)).openConnection();
                            File part = new File(file.getPath() + ".part");
                            InputStream in = null;
                            FileOutputStream out = null;
                            try {
                                in = connection.getInputStream();
                                out = new FileOutputStream(part);
                                byte[] buffer = new byte[4096];
                                int n;
                                while ((n = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, n);
                                }
                                out.close();
                                out = null;
                                part.renameTo(file);
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (Exception ignored) {
                                    }
                                }
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (Exception ignored) {
                                    }
                                }
                                connection.disconnect();
                                part.delete();
                            }
                        }
                        original = BitmapFactory.decodeFile(file.getPath());
                        if (original != null) {
                            path = file.getPath();
                            local = ShareUtils.compressBitmap(original, MAX_SHARE_BYTES);
                            if (local == null) {
                                local = original;
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("ImageDownloader", "no picture: ", imageUrl, e);
                    }
                    final Bitmap o = original;
                    final Bitmap l = local;
                    final String p = path;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onLoaded(o, l, imageUrl, p);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
