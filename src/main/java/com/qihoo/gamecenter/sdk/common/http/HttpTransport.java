package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP client: a GET or a POST to an address of the code, sent where the server
 * setting points it (SdkConfig.resolveUrl), with the session cookie when one is set. Blocking:
 * call it off the main thread. A failed request gives null.
 */
public class HttpTransport {

    private static final int TIMEOUT = 15000;

    private String session;

    public void setSession(String session) {
        this.session = session;
    }

    public String get(String url) {
        return request(url, null, null);
    }

    public String post(String url, String body) {
        return request(url, body == null ? new byte[0] : body.getBytes(),
                "application/x-www-form-urlencoded");
    }

    /** A POST of the body when there is one, else a GET; the answer's text, or null. */
    public String request(String url, byte[] body, String contentType) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(SdkConfig.resolveUrl(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (!TextUtils.isEmpty(session)) {
                connection.setRequestProperty("Cookie", session);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            return in == null ? null : IoUtils.readStream(in, "UTF-8");
        } catch (Exception e) {
            TraceLogger.warn("HttpTransport", "request failed: " + url + " " + e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
