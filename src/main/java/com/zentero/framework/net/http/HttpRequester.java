package com.zentero.framework.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.zentero.framework.LogUtil;
import com.zentero.framework.net.HttpManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * The pay library's HTTP requests. A request runs on its own thread and answers on the main
 * thread with a state: 1 answered (the body as JSON, null when it is not JSON), 2 read or write
 * failed, 3 timed out, 4 null pointer, 5 any other failure, -1 cancelled. The address keeps its
 * path and goes to the SDK's server setting (SdkConfig.resolveUrl).
 */
public class HttpRequester {

    public enum RequestMethod {
        GET, POST
    }

    public interface Callback {
        void onResult(int stateCode, JSONObject json);
    }

    public RequestAction createAction(Context context, RequestMethod method, String url,
            Map<String, String> params, Map<String, String> headers, Callback callback,
            boolean cancelable, int connectTimeout, int readTimeout) {
        return new RequestAction(context, method, url, params, headers, callback, cancelable,
                connectTimeout, readTimeout);
    }

    public static class RequestAction {
        private final Context context;
        private final RequestMethod method;
        private final String url;
        private final Map<String, String> params;
        private final Map<String, String> headers;
        private final Callback callback;
        private final boolean cancelable;
        private final int connectTimeout;
        private final int readTimeout;
        private volatile boolean cancelled;

        RequestAction(Context context, RequestMethod method, String url, Map<String, String> params,
                Map<String, String> headers, Callback callback, boolean cancelable,
                int connectTimeout, int readTimeout) {
            this.context = context;
            this.method = method;
            this.url = url;
            this.params = params;
            this.headers = headers;
            this.callback = callback;
            this.cancelable = cancelable;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        public void cancel() {
            cancelled = true;
        }

        public void execute() {
            if (cancelable) {
                HttpManager.add(context, this);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int state;
                    JSONObject json = null;
                    try {
                        String body = request();
                        state = 1;
                        try {
                            json = new JSONObject(body);
                        } catch (Exception e) {
                            LogUtil.debug("HttpRequester", "not json: " + body);
                        }
                    } catch (SocketTimeoutException e) {
                        state = 3;
                    } catch (IOException e) {
                        state = 2;
                    } catch (NullPointerException e) {
                        state = 4;
                    } catch (Exception e) {
                        state = 5;
                    }
                    deliver(state, json);
                }
            }).start();
        }

        private void deliver(final int state, final JSONObject json) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HttpManager.remove(context, RequestAction.this);
                    if (callback != null) {
                        callback.onResult(cancelled ? -1 : state, cancelled ? null : json);
                    }
                }
            });
        }

        private String request() throws IOException {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            String address = SdkConfig.resolveUrl(url);
            boolean post = method == RequestMethod.POST;
            if (!post && form.length() > 0) {
                address += (address.indexOf('?') < 0 ? "?" : "&") + form;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            try {
                if (post) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(form.toString().getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                return bytes.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        }
    }
}
