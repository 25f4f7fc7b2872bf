package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's support servers (settings, bulletins and marquee, system messages,
 * gifts), which cannot be had. It answers from what a publisher gave it:
 * <ul>
 * <li>POST /stub/support/config?appkey= (JSON): the settings /10/sdk/config answers;</li>
 * <li>POST /stub/support/bulletin?kind=popwin|activity (JSON): the "data" /10/popup/KIND
 * answers (the start bulletin; the picture bulletin with "activity" and the marquee's "lamp");</li>
 * <li>POST /stub/support/file?name= (bytes): served back at /stub/support/file/NAME;</li>
 * <li>POST /stub/support/message (JSON message): /10/sysmsg/recent gives each user a message
 * once, /10/sysmsg/list pages through all, /10/sysmsg/markread keeps what the user read;</li>
 * <li>POST /stub/support/gift?appid= (JSON array of {"id","title","description","content",
 * "codes":[..]}): /10/user/gift lists the game's gifts, each with a code handed to the user the
 * first time and never to another user;</li>
 * <li>POST /stub/support/fail?path= : the next request to that path answers errno 1.</li>
 * </ul>
 * The SDK's requests carry their values DES-encrypted in "data" with a key made for the request;
 * the key comes as the request's body (ServerAgent.fetchWithParam's third argument), and the
 * answer is encrypted with it.
 */
public final class SupportService {

    private static final class Gift {
        JSONObject item;
        List<String> codes = new ArrayList<>();
        Map<String, String> handedOut = new HashMap<>();
    }

    private final Map<String, JSONObject> configs = new HashMap<>();
    private final Map<String, JSONObject> bulletins = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, Set<String>> delivered = new HashMap<>();
    private final Map<String, Set<String>> read = new HashMap<>();
    private final Map<String, List<Gift>> gifts = new HashMap<>();
    private final Set<String> failing = new HashSet<>();

    public static void register(StubServer server) {
        new SupportService().routes(server);
    }

    private void routes(StubServer server) {
        server.route("/stub/support/", request -> {
            synchronized (this) {
                String what = request.path.substring("/stub/support/".length());
                if (what.startsWith("file/")) {
                    byte[] bytes = files.get(what.substring("file/".length()));
                    return bytes == null ? new StubServer.Reply(404, "text/plain", new byte[0])
                            : new StubServer.Reply(200, "application/octet-stream", bytes);
                }
                if (what.equals("config")) {
                    configs.put(request.params.getOrDefault("appkey", ""), new JSONObject(request.text()));
                } else if (what.equals("bulletin")) {
                    bulletins.put(request.params.get("kind"), new JSONObject(request.text()));
                } else if (what.equals("file")) {
                    files.put(request.params.get("name"), request.body);
                } else if (what.equals("message")) {
                    messages.add(new JSONObject(request.text()));
                } else if (what.equals("gift")) {
                    List<Gift> list = new ArrayList<>();
                    JSONArray items = new JSONArray(request.text());
                    for (int i = 0; i < items.length(); i++) {
                        Gift gift = new Gift();
                        gift.item = items.getJSONObject(i);
                        JSONArray codes = gift.item.optJSONArray("codes");
                        for (int j = 0; codes != null && j < codes.length(); j++) {
                            gift.codes.add(codes.getString(j));
                        }
                        list.add(gift);
                    }
                    gifts.put(request.params.getOrDefault("appid", ""), list);
                } else if (what.equals("fail")) {
                    failing.add(request.params.get("path"));
                }
                return StubServer.Reply.json("{\"errno\":0}");
            }
        });
        server.route("/10/sdk/config", request -> {
            synchronized (this) {
                JSONObject config = configs.get(request.params.getOrDefault("appkey", ""));
                return StubServer.Reply.json(config == null ? "{\"errno\":1,\"errmsg\":\"no settings\"}"
                        : new JSONObject().put("errno", 0).put("data", config).toString());
            }
        });
        StubServer.Route encrypted = request -> {
            synchronized (this) {
                String key = request.text().trim();
                Map<String, String> values = decode(request.params.get("data"), key);
                JSONObject answer = failing.remove(request.path)
                        ? new JSONObject().put("errno", 1).put("errmsg", "server error")
                        : answer(request.path, request.params.getOrDefault("appid", ""), values);
                return new StubServer.Reply(200, "text/plain; charset=utf-8",
                        encrypt(answer.toString(), key).getBytes(StandardCharsets.UTF_8));
            }
        };
        server.route("/10/popup/", encrypted);
        server.route("/10/sysmsg/", encrypted);
        server.route("/10/user/gift", encrypted);
    }

    private JSONObject answer(String path, String appId, Map<String, String> values) throws Exception {
        JSONObject ok = new JSONObject().put("errno", 0);
        String user = values.getOrDefault("access_token", "");
        if (path.startsWith("/10/popup/")) {
            JSONObject data = bulletins.get(path.substring("/10/popup/".length()));
            return data == null ? new JSONObject().put("errno", 1).put("errmsg", "no bulletin") : ok.put("data", data);
        }
        if (path.equals("/10/sysmsg/recent")) {
            Set<String> sent = delivered.computeIfAbsent(user, k -> new HashSet<>());
            JSONArray list = new JSONArray();
            for (JSONObject message : messages) {
                if (sent.add(message.getString("id"))) {
                    list.put(message);
                }
            }
            return ok.put("data", new JSONObject().put("list", list));
        }
        if (path.equals("/10/sysmsg/list")) {
            Set<String> readIds = read.computeIfAbsent(user, k -> new HashSet<>());
            String cursor = values.getOrDefault("cursor", "");
            int start = cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
            int end = Math.min(messages.size(), start + 20);
            JSONArray list = new JSONArray();
            int unread = 0;
            for (int i = start; i < end; i++) {
                boolean seen = readIds.contains(messages.get(i).getString("id"));
                unread += seen ? 0 : 1;
                list.put(new JSONObject(messages.get(i).toString()).put("readed", seen));
            }
            return ok.put("data", new JSONObject().put("list", list).put("cursor", String.valueOf(end))
                    .put("hasmore", end < messages.size()).put("unread", unread).put("readed", new JSONArray(readIds)));
        }
        if (path.equals("/10/sysmsg/markread")) {
            for (String id : values.getOrDefault("ids", "").split(",")) {
                if (!id.isEmpty()) {
                    read.computeIfAbsent(user, k -> new HashSet<>()).add(id);
                }
            }
            return ok;
        }
        if (path.equals("/10/user/gift")) {
            List<Gift> list = gifts.getOrDefault(appId, new ArrayList<>());
            int start = Integer.parseInt(values.getOrDefault("start", "0"));
            int end = Math.min(list.size(), start + Integer.parseInt(values.getOrDefault("count", "20")));
            JSONArray items = new JSONArray();
            for (int i = start; i < end; i++) {
                Gift gift = list.get(i);
                String code = gift.handedOut.get(user);
                if (code == null && !gift.codes.isEmpty()) {
                    code = gift.codes.remove(0);
                    gift.handedOut.put(user, code);
                }
                JSONObject item = new JSONObject(gift.item.toString());
                item.remove("codes");
                items.put(item.put("code", code == null ? "" : code));
            }
            return ok.put("data", new JSONObject().put("list", items).put("hasmore", end < list.size())
                    .put("usage", ""));
        }
        return new JSONObject().put("errno", 1).put("errmsg", "unknown request " + path);
    }

    /** The request's "data": "a=1&b=2" encrypted with the key. */
    private static Map<String, String> decode(String data, String key) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (data == null || key.isEmpty()) {
            return values;
        }
        for (String pair : des(Cipher.DECRYPT_MODE, java.util.Base64.getMimeDecoder().decode(data), key)
                .split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String encrypt(String text, String key) throws Exception {
        if (key.isEmpty()) {
            return text;
        }
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String des(int mode, byte[] bytes, String key) throws Exception {
        return new String(cipher(mode, key).doFinal(bytes), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
        return cipher;
    }

    /** Posts what a publisher gives (JSON text or bytes) to /stub/support/WHAT?QUERY. */
    public static void publish(String serverUrl, String what, String query, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/stub/support/" + what
                + (query == null ? "" : "?" + query)).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body == null ? new byte[0] : body);
        }
        if (conn.getResponseCode() != 200) {
            throw new IOException("publish " + what + ": " + conn.getResponseCode());
        }
        conn.disconnect();
    }
}
