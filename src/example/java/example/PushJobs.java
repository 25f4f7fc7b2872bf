package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.pushsdk.QPushHandleService;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

import stubs.server.StatService;
import stubs.server.StubServer;
import stubs.server.SupportService;

/**
 * Push and the plug-in host. push-message: a message is published to the push stand-in, which
 * the SDK's start (Matrix2.initInApplication2) set going; its notification shows and the player
 * taps it. -Dmessage=malformed publishes a message that is no JSON. plugin-host: the host
 * commands a plug-in would send, answered by the SDK with no plug-in present.
 */
final class PushJobs {

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("push-message", game -> {
            // The game's stats go to the stats stand-in, where the push's reports can be read.
            StubServer stats = StubServer.start();
            QHConfig.setServerUrl(stats.url() + "/stat");
            String server = SdkConfig.getServerUrl();
            ByteArrayOutputStream icon = new ByteArrayOutputStream();
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
            SupportService.publish(server, "file", "name=push.png", icon.toByteArray());
            String message = "malformed".equals(System.getProperty("message")) ? "{\"title\":\"限时活动\""
                    : "{\"push_sdk_id\":\"9001\",\"push_type\":1,\"style\":1,\"title\":\"限时活动开启\","
                    + "\"content\":\"今晚 8 点双倍经验\",\"icon_url\":\"" + server + "/stub/support/file/push.png\","
                    + "\"action\":2,\"webview_url\":\"" + server + "/news.html\",\"always_show\":true}";
            game.print("published: " + post(server + "/stub/push/publish?package=" + game.getPackageName(), message));
            NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
            Handler handler = new Handler(Looper.getMainLooper());
            long end = System.currentTimeMillis() + 8000;
            handler.post(new Runnable() {
                public void run() {
                    if (shadowOf(manager).getAllNotifications().isEmpty()) {
                        if (System.currentTimeMillis() < end) {
                            handler.postDelayed(this, 200);
                            return;
                        }
                        // No notification: what the SDK reported goes to the stats server.
                        new Thread(() -> {
                            QHStatAgent.upload(game);
                            for (String body : StatService.received(stats)) {
                                game.print("stats server got: " + body);
                            }
                            game.answer("no notification shown");
                        }).start();
                        return;
                    }
                    Notification shown = shadowOf(manager).getAllNotifications().get(0);
                    View view = shown.contentView == null ? null : shown.contentView.apply(game, null);
                    game.print("notification: " + (view == null ? shown.extras : LoginJobs.texts(view)));
                    try {
                        // The player taps it: the push SDK's service gets the tap.
                        shown.contentIntent.send();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    Intent tap = shadowOf(game.getApplication()).getNextStartedService();
                    game.print("tap to: " + tap.getComponent().getShortClassName());
                    ShareJobs.onScreen(game, screen -> game.answer("opened " + screen.getIntent().getIntExtra("function_code", 0)
                            + " " + screen.getIntent().getStringExtra("page_url")), null);
                    Robolectric.buildService(QPushHandleService.class, tap).create().startCommand(0, 1);
                }
            });
        });
        jobs.put("plugin-host", game -> SignIn.signIn(game, () -> {
            ApkPluggingManager host = ApkPluggingManager.getInstance();
            int[] commands = {20004, 20017, 20019, 20018, 20003, 20022, 20023, 20025, 20026, 20045, 20013, 20029};
            String[] names = {"logged in", "qid", "account", "access token", "qt", "forum url", "service url",
                    "auto login (plug-in only)", "device id", "sdk version (plug-in only)", "plug-in 1 present (plug-in only)",
                    "toast (plug-in only)"};
            for (int i = 0; i < commands.length; i++) {
                Object param = commands[i] == 20013 ? (Object) 1 : commands[i] == 20029 ? "来自插件" : null;
                game.print(commands[i] + " " + names[i] + ": " + host.doPluggingCommand(31, 1, commands[i], param));
            }
            // A stat event as a plug-in sends it: context, event id and attributes, one command each.
            HashMap<String, String> attributes = new HashMap<>();
            attributes.put("level", "3");
            host.eventToHostQHStat(game, "plugin_event", attributes);
            ArrayList<Object> timed = new ArrayList<>(java.util.List.of(game, "plugin_timed", 1500L));
            game.print("20036 timed stat: " + host.doPluggingCommand(31, 1, 20036, timed));
            game.answer("plug-in can work: " + host.isPluginCanWork());
        }));
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        conn.disconnect();
        return reply;
    }
}
