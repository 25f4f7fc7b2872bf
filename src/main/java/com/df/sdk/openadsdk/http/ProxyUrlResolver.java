package com.df.sdk.openadsdk.http;

import android.net.Uri;
import android.text.TextUtils;

import com.df.sdk.openadsdk.http.cache.DiskLruCache;
import com.df.sdk.openadsdk.http.stack.HttpResponse;
import com.df.sdk.openadsdk.http.utils.UrlUtils;
import com.df.sdk.openadsdk.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The local proxy a player is pointed at: a small HTTP server on this device's loopback that
 * answers each proxy address with the video kept in the disk cache, downloading it whole first
 * when it is not kept. A proxy address is http://127.0.0.1:PORT/ENTRY?url=SOURCE[&url=SOURCE...].
 */
public class ProxyUrlResolver {
    private static final String TAG = "ProxyUrlResolver";
    private static final ProxyUrlResolver INSTANCE = new ProxyUrlResolver();

    private volatile ServerSocket server;

    public static ProxyUrlResolver getInstance() {
        return INSTANCE;
    }

    /** Opens the server on a free port, once. */
    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            LogUtils.d(TAG, "proxy not started: " + e);
            return;
        }
        VideoCacheProxy.EXECUTOR.execute(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    VideoCacheProxy.EXECUTOR.execute(() -> serve(socket));
                } catch (IOException e) {
                    LogUtils.d(TAG, "proxy stopped: " + e);
                    return;
                }
            }
        });
    }

    /**
     * The proxy address of the entry of key, fetched from urls; the source address itself while
     * the proxy is not running or the cache is off. The first flag selects nothing here; with
     * encryptUrl the key is a cache key, not the URL.
     */
    public String getProxyUrl(boolean flag, boolean encryptUrl, String key, String... urls) {
        ServerSocket socket = server;
        if (socket == null || !VideoCacheConfig.isCacheEnabled()) {
            return urls.length > 0 ? urls[0] : null;
        }
        Uri.Builder builder = new Uri.Builder().scheme("http")
                .encodedAuthority(socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort())
                .appendPath(UrlUtils.md5(key));
        for (String url : urls) {
            builder.appendQueryParameter("url", url);
        }
        return builder.build().toString();
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            client.setSoTimeout(VideoCacheProxy.getInstance().socketTimeout);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = String.valueOf(reader.readLine()).split(" ");
            while (!TextUtils.isEmpty(reader.readLine())) {
                // the request's headers ask nothing more of the proxy
            }
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            if (requestLine.length < 2) {
                answer(out, 400, null, null);
                return;
            }
            Uri uri = Uri.parse(requestLine[1]);
            String name = uri.getLastPathSegment();
            List<String> urls = uri.getQueryParameters("url");
            DiskLruCache cache = VideoCacheConfig.getDiskCache();
            File file = name == null ? null : cache.get(name);
            int status = 200;
            if (file == null && name != null) {
                status = VideoCacheProxy.getInstance().download(name, urls.toArray(new String[0])).getResultCode();
                file = cache.get(name);
            }
            if (file == null) {
                answer(out, status >= 400 ? status : 502, null, null);
            } else {
                answer(out, 200, VideoCacheConfig.getIndexCache().getType(name), file);
            }
        } catch (IOException e) {
            LogUtils.d(TAG, "serve: " + e);
        }
    }

    private static void answer(OutputStream out, int status, String type, File file) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ')
                .append(HttpResponse.getStatusText(status)).append("\r\nConnection: close\r\n");
        head.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append("\r\n");
        head.append("Content-Length: ").append(file != null ? file.length() : 0).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        out.flush();
    }
}
