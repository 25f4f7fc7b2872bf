package com.qihoo.net;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.net.http.callback.HttpResult;
import com.qihoo.net.http.callback.ResponseCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a form to an address (as set by SdkConfig.resolveUrl) on a background thread.
 */
public class DataReporter {

    /** Posts body to url with the headers; the callback hears the reply on the main thread. */
    public static void request(final String url, final Map<String, String> headers,
            final CharSequence body, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            SdkConfig.resolveUrl(url)).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(String.valueOf(body).getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream()
                            : connection.getErrorStream();
                    try {
                        result = new HttpResult(code, in == null ? "" : IoUtils.readStream(in, "UTF-8"));
                    } finally {
                        IoUtils.closeQuietly(in);
                    }
                } catch (Exception e) {
                    result = null;
                }
                final HttpResult reply = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(reply);
                    }
                });
            }
        }).start();
    }
}
