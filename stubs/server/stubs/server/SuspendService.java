package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the floating icon's server, which cannot be had. A publisher posts a game's float
 * setup (a JSON object: "enable", "icon_url", "red_point", "menu" entries and the personal
 * centre's "list" of welfare entries) to /float/config?pkg=. /float/menu?pkg=&uid= answers with
 * it; a game that posted none gets the plain default, the icon with the personal centre's entry
 * (its own ContainerActivity with function code 2081). /float/personal?pkg=&user= answers the
 * personal centre: the user sent (none when signed out), the six grid cells, and the list posted.
 */
public final class SuspendService {

    private static final String[] GRID = { "float_wallet", "float_msg", "friend", "service", "float_shop", "bbs" };

    public static void register(StubServer server) {
        Map<String, JSONObject> setups = new ConcurrentHashMap<>();
        server.route("/float/config", request -> {
            setups.put(request.params.get("pkg"), new JSONObject(new String(request.body, StandardCharsets.UTF_8)));
            return StubServer.Reply.json("{\"errno\":0}");
        });
        server.route("/float/menu", request -> {
            String pkg = request.params.get("pkg");
            JSONObject setup = setups.get(pkg);
            if (setup == null) {
                JSONObject personal = new JSONObject().put("id", "1").put("type", "float_personal")
                        .put("title", "个人中心").put("local_name", "personal").put("package_name", pkg)
                        .put("component_package", pkg)
                        .put("activity_name", "com.qihoo.gamecenter.sdk.activity.ContainerActivity")
                        .put("params", new JSONObject().put("function_code", 2081).toString());
                setup = new JSONObject().put("enable", true).put("menu", new JSONArray().put(personal));
            }
            return StubServer.Reply.json(new JSONObject().put("errno", 0).put("data", setup).toString());
        });
        server.route("/float/personal", request -> {
            String user = request.params.getOrDefault("user", "");
            JSONObject setup = setups.get(request.params.get("pkg"));
            JSONArray grid = new JSONArray();
            for (String type : GRID) {
                grid.put(new JSONObject().put("type", type));
            }
            JSONObject data = new JSONObject().put("grid", grid)
                    .put("list", setup == null ? new JSONArray() : setup.optJSONArray("list"));
            if (!user.isEmpty()) {
                data.put("user", new JSONObject().put("user_id", user));
            }
            return StubServer.Reply.json(new JSONObject().put("errno", 0).put("data", data).toString());
        });
    }
}
