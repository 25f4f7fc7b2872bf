package com.qihoo.gamecenter.sdk.common.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.qihoo.gamecenter.sdk.common.http.HttpTransport;

/**
 * Fetches files (ad pictures, skins) to a path and posts forms for the screens. Blocking: call it
 * off the main thread.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final HttpTransport transport = new HttpTransport();

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setSession(String session) {
        transport.setSession(session);
    }

    /**
     * Saves what url gives to savePath. The answer is "" when the file is saved, else the error's
     * text; a failed download leaves no file.
     */
    public String download(String url, String savePath) {
        File file = new File(savePath);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(SdkConfig.resolveUrl(url)).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "http " + connection.getResponseCode();
            }
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return "";
        } catch (Exception e) {
            IoUtils.closeQuietly(out);
            out = null;
            file.delete();
            return String.valueOf(e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Posts the form and gives the answer's text, or null. */
    public String post(String url, HttpEntity entity) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            entity.writeTo(body);
            String type = entity.getContentType() == null ? null : entity.getContentType().getValue();
            return transport.request(url, body.toByteArray(), type);
        } catch (Exception e) {
            return null;
        }
    }
}
