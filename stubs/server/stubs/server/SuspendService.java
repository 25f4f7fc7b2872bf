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
 * personal centre: the user sent (none when signed out) with the setup's "profile", the setup's
 * six "grid" cells (or the plain six), its "list" and its "new_*" flags.
 */
public final class SuspendService {

    /** The six grid cells a game that posted none gets: type, title, page on this server. */
    private static final String[][] GRID = { { "float_wallet", "360钱包", "" }, { "gift", "我的礼包", "" },
        { "activity", "活动专区", "/float/page/activity.html" }, { "service", "贴心客服", "" },
        { "float_shop", "金币商城", "/float/page/shop.html" }, { "bbs", "游戏论坛", "/float/page/bbs.html" } };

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
        // A grid cell's page: its name as the page's title.
        server.route("/float/page/", request -> new StubServer.Reply(200, "text/html; charset=utf-8",
                ("<html><title>" + request.path.substring(12) + "</title></html>").getBytes(StandardCharsets.UTF_8)));
        server.route("/float/personal", request -> {
            String user = request.params.getOrDefault("user", "");
            String pkg = request.params.get("pkg");
            JSONObject setup = setups.getOrDefault(pkg, new JSONObject());
            JSONArray grid = setup.optJSONArray("grid");
            if (grid == null) {
                grid = new JSONArray();
                for (String[] cell : GRID) {
                    grid.put(new JSONObject().put("type", cell[0]).put("title", cell[1])
                            .put("url", cell[2].isEmpty() ? "" : server.url() + cell[2]).put("package_name", pkg)
                            .put("activity_name", "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
                }
            }
            JSONObject data = new JSONObject().put("grid", grid)
                    .put("list", setup.has("list") ? setup.getJSONArray("list") : new JSONArray());
            for (String flag : new String[] { "new_paysale", "new_system_message", "new_service_message", "new_gift" }) {
                data.put(flag, setup.optBoolean(flag));
            }
            if (!user.isEmpty()) {
                JSONObject profile = setup.optJSONObject("profile");
                data.put("user", new JSONObject(profile == null ? "{}" : profile.toString()).put("user_id", user));
            }
            return StubServer.Reply.json(new JSONObject().put("errno", 0).put("data", data).toString());
        });
    }
}
