package example;

import com.df.sdk.net.core.Request;
import com.df.sdk.openadsdk.core.GlobalContext;
import com.df.sdk.openadsdk.http.HttpHeaders;
import com.df.sdk.openadsdk.http.preload.PreloadRequest;
import com.df.sdk.openadsdk.http.preload.VideoCachePreloader;
import com.df.sdk.openadsdk.http.stack.HttpRequestConfig;
import com.df.sdk.openadsdk.http.stack.HttpResponse;
import com.df.sdk.openadsdk.http.stack.HttpStackFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.server.StubServer;

/** Jobs of the ad library's HTTP stack and video cache. */
final class OpenAdJobs {
    private OpenAdJobs() {
    }

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("http-request", OpenAdJobs::httpRequest);
        jobs.put("video-preload", OpenAdJobs::videoPreload);
    }

    /** Fetches a page through the library's HTTP stack and prints status, headers and body. */
    private static void httpRequest(ExampleActivity game) throws Exception {
        HttpRequestConfig config = new HttpRequestConfig();
        config.method = Request.Method.GET;
        config.url = StubServer.start().url() + "/openad/page?title=Hello%20game";
        config.timeout = 5000;
        background(game, () -> {
            HttpResponse response = HttpStackFactory.getInstance().createStack().performRequest(config);
            game.print("GET " + config.url);
            game.print(response.getProtocol() + " " + response.getStatusCode() + " " + response.getReasonPhrase());
            for (HttpHeaders.HttpHeader header : response.getHeaders()) {
                game.print(header.name + ": " + header.value);
            }
            try (InputStream in = response.getContent()) {
                game.print("body: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            game.answer("status " + response.getStatusCode());
        });
    }

    /** Preloads a small video, then plays it through the local proxy and prints what it served. */
    private static void videoPreload(ExampleActivity game) throws Exception {
        GlobalContext.setContext(game);
        PreloadRequest request = new PreloadRequest();
        request.url = StubServer.start().url() + "/openad/video?size=4096";
        game.print("preload " + request.url + ": " + VideoCachePreloader.getInstance().preload(request));
        background(game, () -> {
            Thread.sleep(1000);
            String proxyUrl = VideoCachePreloader.getInstance().getCachedUrl(request);
            game.print("proxy URL: " + proxyUrl);
            HttpURLConnection connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                bytes = in.readAllBytes();
            }
            StringBuilder head = new StringBuilder();
            for (int i = 0; i < Math.min(16, bytes.length); i++) {
                head.append(String.format("%02x ", bytes[i]));
            }
            game.print(connection.getResponseCode() + " " + connection.getContentType() + ", "
                    + bytes.length + " bytes served: " + head + "...");
            game.answer("served " + bytes.length + " bytes");
        });
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs network work off the main thread, as a game would; a failure is the job's answer. */
    private static void background(ExampleActivity game, Step step) {
        new Thread(() -> {
            try {
                step.run();
            } catch (Exception e) {
                game.answer("failed: " + e);
            }
        }).start();
    }
}
