package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * A request to the pay server: the values given to execute() go, under the task's names, to
 * {server}{path}; the answer {"errno":..,"errmsg":..,"data":{..}} is parsed into the task's
 * result, and the callback gets errno, errmsg and the result on the main thread. Without an
 * answer the status is -1 and the result null.
 */
public abstract class PayHttpTask<R> extends AsyncTask<String, Void, R> {

    private static final String TAG = "PayHttpTask";

    protected final Context context;
    private final CallbackRegistry.HttpCallback<R> callback;
    private final String path;
    private final String[] names;
    private int status = -1;
    private String message = "网络连接失败，请检查网络";

    protected PayHttpTask(Context context, CallbackRegistry.HttpCallback<R> callback, String path,
            String... names) {
        this.context = context;
        this.callback = callback;
        this.path = path;
        this.names = names;
    }

    /** The result from the answer's data; called off the main thread. */
    protected abstract R parse(JSONObject data);

    @Override
    protected R doInBackground(String... params) {
        JSONObject query = new JSONObject();
        try {
            for (int i = 0; i < names.length && params != null && i < params.length; i++) {
                query.put(names[i], params[i] == null ? "" : params[i]);
            }
        } catch (Exception e) {
            return null;
        }
        JSONObject answer = post(path, query);
        if (answer == null) {
            return null;
        }
        status = answer.optInt("errno", -1);
        message = answer.optString("errmsg");
        JSONObject data = answer.optJSONObject("data");
        return data == null ? null : parse(data);
    }

    @Override
    protected void onPostExecute(R result) {
        if (callback != null) {
            callback.onResult(status, message, result);
        }
    }

    /** Posts the values as a form to {server}{path}; the answer as JSON, or null. */
    public static JSONObject post(String path, JSONObject values) {
        try {
            StringBuilder form = new StringBuilder();
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                form.append(form.length() == 0 ? "" : "&").append(key).append('=')
                        .append(java.net.URLEncoder.encode(values.optString(key), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.getServerUrl()
                    + path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = null;
            InputStream in = null;
            try {
                out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                IoUtils.closeQuietly(out);
                in = connection.getInputStream();
                String text = IoUtils.readStream(in, "UTF-8");
                return new JSONObject(text);
            } finally {
                if (out != null) {
                    IoUtils.closeQuietly(out);
                }
                if (in != null) {
                    IoUtils.closeQuietly(in);
                }
                connection.disconnect();
            }
        } catch (Exception e) {
            PayLog.warn(TAG, path, " failed: ", e);
            return null;
        }
    }

    /** An answer's data, read by name; absent names read as empty, 0 or false. */
    public static class JsonResult {
        protected final JSONObject data;

        public JsonResult(JSONObject data) {
            this.data = data;
        }

        /** Whether the server did what was asked ("success" absent counts as done). */
        public boolean isSuccess() {
            return data.optBoolean("success", true);
        }

        protected String text(String name) {
            return data.optString(name);
        }

        protected long[] longs(String name) {
            org.json.JSONArray list = data.optJSONArray(name);
            long[] values = new long[list == null ? 0 : list.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = list.optLong(i);
            }
            return values;
        }

        @Override
        public String toString() {
            return data.toString();
        }
    }
}
