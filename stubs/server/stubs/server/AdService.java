package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ad and ad-event servers, which cannot be had. Ads are registered for a slot
 * (POST /ad/register?pid=..., the ad's JSON as body), their image and package stored as files
 * (POST, then GET /ad/files/NAME). POST /is_v2 answers the slot's last registered ad with
 * res_code 1, res_code 2 when the slot has none, and 0 when app_id or pid is missing.
 * POST /event_v1 records an event (uuid, key, value); GET /event_v1 reads them all back.
 * The pay-success ad: a publisher posts an app's ad (id, pic_url, pic_type, qq, webview) to
 * /stub/ad/pay?appkey=...; GET /9/popup/pay?appkey=...&rmb=... answers it (errno "0"), or errno
 * "1" when none was posted for the app key.
 */
public final class AdService {

    private AdService() {
    }

    public static void register(StubServer server) {
        Map<String, JSONObject> ads = new ConcurrentHashMap<>();
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        JSONArray events = new JSONArray();
        server.route("/ad/register", request -> {
            ads.put(request.params.get("pid"), new JSONObject(request.text()));
            return StubServer.Reply.json("{\"res_code\":1}");
        });
        server.route("/ad/files/", request -> {
            String name = request.path.substring("/ad/files/".length());
            if (request.method.equals("POST")) {
                files.put(name, request.body);
                return StubServer.Reply.json("{\"res_code\":1}");
            }
            byte[] file = files.get(name);
            return file == null ? new StubServer.Reply(404, "text/plain", new byte[0])
                    : new StubServer.Reply(200, "application/octet-stream", file);
        });
        Map<String, JSONObject> payAds = new ConcurrentHashMap<>();
        server.route("/stub/ad/pay", request -> {
            payAds.put(request.params.getOrDefault("appkey", ""), new JSONObject(request.text()));
            return StubServer.Reply.json("{\"errno\":\"0\"}");
        });
        server.route("/9/popup/pay", request -> {
            JSONObject ad = payAds.get(request.params.getOrDefault("appkey", ""));
            JSONObject content = ad == null ? new JSONObject().put("errno", "1").put("errmsg", "no ad")
                    : new JSONObject().put("errno", "0").put("data", ad);
            return StubServer.Reply.json(new JSONObject().put("content", content).toString());
        });
        server.route("/is_v2", request -> {
            String pid = request.params.get("pid");
            if (pid == null || pid.isEmpty() || !request.params.containsKey("app_id")) {
                return StubServer.Reply.json("{\"res_code\":0}");
            }
            JSONObject ad = ads.get(pid);
            if (ad == null) {
                return StubServer.Reply.json("{\"res_code\":2}");
            }
            return StubServer.Reply.json(new JSONObject(ad.toString()).put("res_code", 1).toString());
        });
        server.route("/event_v1", request -> {
            synchronized (events) {
                if (request.method.equals("POST")) {
                    events.put(new JSONObject().put("uuid", request.params.get("uuid"))
                            .put("key", request.params.get("key"))
                            .put("value", new JSONObject(request.params.get("value"))));
                    return StubServer.Reply.json("{\"res_code\":1}");
                }
                return StubServer.Reply.json(events.toString());
            }
        });
    }

    /** Sends a request to the stand-in, as the tests and the example do to seed it; returns the reply's text. */
    public static String send(String url, String method, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
