package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK start's servers: the plug-in server's configuration
 * (/plugin/conf, what PluginNetLoader asks at setActivity) and the anti-addiction query
 * (/10/user/anti_addiction, function code 2052). The configuration is the one published for the
 * app key, else plain defaults (no plug-in, every plug-in switch off); each plug-in the device
 * reports is listed as known and closed, since no plug-in is served. The anti-addiction status of
 * a qid is the one set for it, else 0 (no data).
 */
public final class MatrixService {

    private static final Map<String, String> CONFIGS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> STATUSES = new ConcurrentHashMap<>();

    public static void register(StubServer server) {
        server.route("/plugin/conf", request -> {
            String published = CONFIGS.get(request.params.getOrDefault("appkey", ""));
            if (published != null) {
                return StubServer.Reply.json(published);
            }
            JSONArray plugins = new JSONArray();
            for (String item : request.params.getOrDefault("plugins", "").split(",")) {
                String[] idVersion = item.split("_");
                if (idVersion.length == 2) {
                    plugins.put(new JSONObject().put("id", Integer.parseInt(idVersion[0]))
                            .put("version", Integer.parseInt(idVersion[1])).put("closed", true));
                }
            }
            return StubServer.Reply.json(new JSONObject().put("login_with_plugin", 0)
                    .put("pay_with_plugin", 0).put("realname_with_plugin", 0).put("auth_switch", 0)
                    .put("force_login", false).put("plugins", plugins).toString());
        });
        server.route("/10/user/anti_addiction", request -> {
            String token = request.params.getOrDefault("access_token", "");
            String qid = request.params.getOrDefault("qid", "");
            if (token.isEmpty() || "null".equals(token)) {
                return StubServer.Reply.json(new JSONObject().put("error_code", 4010201)
                        .put("error_msg", "access_token invalid").toString());
            }
            JSONObject status = new JSONObject().put("qid", qid).put("status", STATUSES.getOrDefault(qid, 0));
            return StubServer.Reply.json(new JSONObject().put("error_code", 0)
                    .put("content", new JSONObject().put("ret", new JSONArray().put(status))).toString());
        });
    }

    /** The plug-in configuration the server gives the app with this key; null: the defaults. */
    public static void publishConfig(String appKey, String json) {
        if (json == null) {
            CONFIGS.remove(appKey);
        } else {
            CONFIGS.put(appKey, json);
        }
    }

    /** The anti-addiction status of the qid: 1 minor, 2 adult. */
    public static void setStatus(String qid, int status) {
        STATUSES.put(qid, status);
    }
}
