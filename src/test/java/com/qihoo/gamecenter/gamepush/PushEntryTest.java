package com.qihoo.gamecenter.gamepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.qihoo.pushsdk.PushSdkWorker;
import com.qihoo.pushsdk.QPushHandleService;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StatService;

/** A push message as the push SDK hands it to the app: its notification, its tap, a malformed one. */
@RunWith(RobolectricTestRunner.class)
public class PushEntryTest {

    @Rule
    public StartedSdk sdk = new StartedSdk();

    private void receive(String data) {
        sdk.game.sendBroadcast(new Intent(PushSdkWorker.ACTION_MESSAGE).setPackage(sdk.game.getPackageName())
                .putExtra("id", "p1").putExtra("data", data));
    }

    @Test
    public void aMessageShowsItsNotificationAndATapOpensItsPage() throws Exception {
        sdk.start();
        receive("{\"push_sdk_id\":\"77\",\"push_type\":1,\"title\":\"活动\",\"content\":\"双倍经验\",\"action\":2,"
                + "\"webview_url\":\"" + sdk.server.url() + "/p.html\",\"always_show\":true}");
        NotificationManager manager = sdk.game.getSystemService(NotificationManager.class);
        assertTrue(StartedSdk.loop(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 10_000));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        shown.contentIntent.send();
        Intent tap = shadowOf(sdk.game.getApplication()).getNextStartedService();
        Robolectric.buildService(QPushHandleService.class, tap).create().startCommand(0, 1);
        assertEquals(sdk.server.url() + "/p.html", sdk.nextScreen().getIntent().getStringExtra("page_url"));
    }

    @Test
    public void aMalformedMessageIsReportedAndNotShown() throws Exception {
        QHConfig.setServerUrl(sdk.server.url() + "/stat");
        sdk.start();
        receive("{\"title\":");
        StartedSdk.loop(() -> false, 1_000);
        assertTrue(shadowOf(sdk.game.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        QHStatAgent.upload(sdk.game);
        assertTrue(String.join("", StatService.received(sdk.server)).contains("错误的推送JSON信息"));
        QHConfig.setServerUrl(null);
    }
}
