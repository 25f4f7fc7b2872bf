package com.qihoo.pushsdk;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the push SDK's entry, which cannot be had. Its push server is the SDK's server
 * setting (SdkConfig.getServerUrl), where the stand-in server keeps what was published for this
 * app: every half second the worker asks it for new messages and hands each on to the app as the
 * push SDK's message broadcast (ACTION_MESSAGE, extras "id" and "data").
 */
public class PushSdkWorker {

    public static final String ACTION_MESSAGE = "com.qihoo.sdk.push.message";

    private static Thread worker;

    public static synchronized void initPushWorker(final Application application) {
        if (worker != null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        worker = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(500);
                        String server = SdkConfig.getServerUrl();
                        if (server == null) {
                            continue;
                        }
                        HttpURLConnection conn = (HttpURLConnection) new URL(server + "/push/receive?package="
                                + URLEncoder.encode(application.getPackageName(), "UTF-8")).openConnection();
                        JSONArray messages;
                        try (InputStream in = conn.getInputStream()) {
                            messages = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        }
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject message = messages.getJSONObject(i);
                            final Intent intent = new Intent(ACTION_MESSAGE).setPackage(application.getPackageName())
                                    .putExtra("id", message.getString("id")).putExtra("data", message.getString("data"));
                            main.post(new Runnable() {
                                public void run() {
                                    application.sendBroadcast(intent);
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        // the push server is not reachable now: asked again next round
                    }
                }
            }
        }, "push-worker");
        worker.setDaemon(true);
        worker.start();
    }
}
