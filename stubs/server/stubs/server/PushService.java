package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push server, which cannot be had: a publisher posts a message's text (as it is,
 * well formed or not) for an app at /stub/push/publish?package=; the push SDK's stand-in asks
 * /push/receive?package= and gets each message once, as [{"id","data"}].
 */
public final class PushService {

    public static void register(StubServer server) {
        Map<String, List<JSONObject>> waiting = new ConcurrentHashMap<>();
        int[] count = {0};
        server.route("/stub/push/publish", request -> {
            synchronized (waiting) {
                String id = "push" + ++count[0];
                waiting.computeIfAbsent(request.params.getOrDefault("package", ""), k -> new ArrayList<>())
                        .add(new JSONObject().put("id", id).put("data", request.text()));
                return StubServer.Reply.json(new JSONObject().put("errno", 0).put("id", id).toString());
            }
        });
        server.route("/push/receive", request -> {
            synchronized (waiting) {
                List<JSONObject> messages = waiting.remove(request.params.getOrDefault("package", ""));
                return StubServer.Reply.json(new JSONArray(messages == null ? new ArrayList<>() : messages).toString());
            }
        });
    }
}
