package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the update server of the app-update library (com.pririza), which cannot be had. A
 * publisher posts a release of a package (its version, tip and apk bytes) to /update/release; a
 * check (/update/check?pkg=&version_code=) answers from the releases it was sent, with updateType
 * 0 unless the release is newer than the version sent; /update/apk/PKG serves the bytes back and
 * /update/report takes the start reports.
 */
public final class UpdateService {

    private static final class Release {
        int versionCode;
        int updateType;
        String text;
        String md5;
        byte[] apk;
    }

    public static void register(StubServer server) {
        Map<String, Release> releases = new ConcurrentHashMap<>();
        server.route("/update/release", request -> {
            Release release = new Release();
            release.versionCode = Integer.parseInt(request.params.get("version_code"));
            release.updateType = Integer.parseInt(request.params.get("update_type"));
            release.text = request.params.getOrDefault("update_txt", "");
            release.apk = request.body;
            // A publisher may advertise another md5 than the bytes have.
            release.md5 = request.params.getOrDefault("apk_md5", md5(request.body));
            releases.put(request.params.get("pkg"), release);
            return StubServer.Reply.json("{\"errno\":0}");
        });
        server.route("/update/check", request -> {
            String pkg = request.params.get("pkg");
            Release release = releases.get(pkg);
            JSONObject reply = new JSONObject().put("errno", 0).put("data", new JSONArray());
            if (release != null) {
                boolean newer = release.versionCode > Integer.parseInt(request.params.getOrDefault("version_code", "0"));
                reply.put("title", pkg + " 有新版本");
                reply.getJSONArray("data").put(new JSONObject().put("apkid", pkg).put("name", pkg)
                        .put("version_code", release.versionCode).put("version_name", "1." + release.versionCode)
                        .put("down_url", "http://" + request.headers.get("host") + "/update/apk/" + pkg)
                        .put("apk_md5", release.md5).put("size", release.apk.length)
                        .put("update_txt", release.text).put("updateType", newer ? release.updateType : 0));
            }
            return StubServer.Reply.json(reply.toString());
        });
        server.route("/update/apk/", request -> {
            Release release = releases.get(request.path.substring("/update/apk/".length()));
            return release == null ? new StubServer.Reply(404, "text/plain", new byte[0])
                    : new StubServer.Reply(200, "application/vnd.android.package-archive", release.apk);
        });
        server.route("/update/report", request -> StubServer.Reply.json("{\"errno\":0}"));
    }

    /**
     * Posts a release to the stand-in at serverUrl, as a publisher would; md5 null advertises the
     * apk's real md5.
     */
    public static void publish(String serverUrl, String pkg, int versionCode, int updateType, String text,
            byte[] apk, String md5) throws IOException {
        String query = "pkg=" + URLEncoder.encode(pkg, StandardCharsets.UTF_8) + "&version_code=" + versionCode
                + "&update_type=" + updateType + "&update_txt=" + URLEncoder.encode(text, StandardCharsets.UTF_8)
                + (md5 == null ? "" : "&apk_md5=" + md5);
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/update/release?" + query).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/vnd.android.package-archive");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(apk);
        }
        if (conn.getResponseCode() != 200) {
            throw new IOException("publish: HTTP " + conn.getResponseCode());
        }
        conn.disconnect();
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
