package com.df.sdk.openadsdk.http;

import com.df.sdk.net.core.Request;
import com.df.sdk.net.error.RequestError;
import com.df.sdk.openadsdk.http.cache.DiskLruCache;
import com.df.sdk.openadsdk.http.listener.ResponseListener;
import com.df.sdk.openadsdk.http.stack.HttpRequestConfig;
import com.df.sdk.openadsdk.http.stack.HttpResponse;
import com.df.sdk.openadsdk.http.stack.HttpStackFactory;
import com.df.sdk.openadsdk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One download of a video into the disk cache: tries each address in turn through the HTTP stack
 * and keeps the first whole body no larger than maxSize under the key. The result code is the
 * last HTTP status, or -1 when no server answered or the download was cancelled.
 */
public class HttpRequest implements Runnable {
    public final String key;
    private final String[] urls;
    private final long maxSize;
    private final long timeout;
    private final ResponseListener listener;
    private volatile boolean cancelled;
    private int resultCode = -1;

    public HttpRequest(String key, String[] urls, long maxSize, long timeout, ResponseListener listener) {
        this.key = key;
        this.urls = urls;
        this.maxSize = maxSize;
        this.timeout = timeout;
        this.listener = listener;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        for (String url : urls) {
            try {
                if (cancelled || download(url)) {
                    break;
                }
            } catch (IOException | RequestError e) {
                resultCode = -1;
                LogUtils.d("HttpRequest", url + ": " + e);
            }
        }
        if (cancelled) {
            resultCode = -1;
        }
        if (listener != null) {
            listener.deliver(this, resultCode);
        }
    }

    private boolean download(String url) throws IOException, RequestError {
        HttpRequestConfig config = new HttpRequestConfig();
        config.method = Request.Method.GET;
        config.url = url;
        config.timeout = timeout;
        HttpResponse response = HttpStackFactory.getInstance().createStack().performRequest(config);
        resultCode = response.getStatusCode();
        InputStream content = response.getContent();
        if (content == null || !response.isSuccessful()) {
            if (content != null) {
                content.close();
            }
            return false;
        }
        DiskLruCache cache = VideoCacheConfig.getDiskCache();
        File temp = cache.newTempFile();
        boolean whole = false;
        try (InputStream in = content; OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            long size = 0;
            int n;
            while (!cancelled && size <= maxSize && (n = in.read(buffer)) != -1) {
                size += n;
                out.write(buffer, 0, n);
            }
            whole = !cancelled && size <= maxSize;
        } finally {
            if (!whole) {
                temp.delete();
            }
        }
        if (whole) {
            cache.put(key, temp);
            VideoCacheConfig.getIndexCache().put(key, response.getHeader("Content-Type", null));
        }
        return whole;
    }
}
