package com.qihoo.gamecenter.sdk.pay.request;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Places a QR pay order at the address given to execute() and hands the server's JSON on:
 * code 0 with the answer, or -1 without one.
 */
public class PayOrderTask extends AsyncTask<String, Void, JSONObject> {

    private final ResponseCallback callback;

    public PayOrderTask(Context context, ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            in = connection.getInputStream();
            String text = IoUtils.readStream(in, "UTF-8");
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                IoUtils.closeQuietly(in);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (callback != null) {
            callback.onResponse(json == null ? -1 : 0, json == null ? "网络连接失败" : "", json);
        }
    }
}
