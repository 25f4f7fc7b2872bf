package com.pririza.core;

import static com.pririza.UpdateTestSupport.publish;
import static com.pririza.UpdateTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pririza.UpdateTestSupport;
import com.pririza.bean.UpdateInfo;
import com.pririza.client.api.silent.SilentUpdateListener;
import com.pririza.download.DownloadListener;
import com.pririza.download.DownloadManager;
import com.pririza.download.task.DownloadTask;
import com.pririza.util.ConfigUtil;
import com.pririza.util.KeyUtil;
import com.qihoo.updatesdk.lib.UpdateTipDialogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = UpdateTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One check as the library runs it: through UpdateCore, answered by the tip listener. */
    private UpdateRequest check() throws Exception {
        final UpdateRequest[] done = new UpdateRequest[1];
        final SilentUpdateListener tip = new SilentUpdateListener(1, 0, new CountDownLatch(1));
        int index = UpdateCore.getInstance().addTask(app.getPackageName(), new UpdateListener() {
            @Override
            public int handleResponse(UpdateRequest request, Boolean[] completeOrder) {
                return tip.handleResponse(request, completeOrder);
            }

            @Override
            public void onComplete(boolean userCanceled, int completeOrder, UpdateRequest request, UpdateInfo info) {
                done[0] = request;
            }
        });
        UpdateCore.getInstance().startTask(app, index);
        waitFor(() -> done[0] != null);
        return done[0];
    }

    private UpdateInfo query() {
        UpdateRequest request = new UpdateRequest();
        assertTrue(new UpdateChecker().queryUpdate(request));
        return request.infos.get(0);
    }

    private Boolean[] listen() {
        final Boolean[] completed = new Boolean[1];
        DownloadManager.getInstance().addListener(new DownloadListener() {
            @Override
            public void onProgress(DownloadTask task) {
            }

            @Override
            public void onFinish(DownloadTask task, boolean ok) {
                completed[0] = ok;
            }
        });
        return completed;
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anUpdateIsParsedAndTippedAndTheTipStartsTheDownload() throws Exception {
        int version = publish(server, true, null);
        UpdateInfo info = check().infos.get(0);
        assertEquals(version, info.versionCode);
        assertEquals(2, info.updateType);
        assertEquals(20000, info.size);
        assertEquals("fixes", info.updateText);
        assertEquals(server.url() + "/update/apk/" + app.getPackageName(), info.downUrl);

        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateTipDialogActivity.class.getName(), tip.getComponent().getClassName());
        UpdateTipDialogActivity activity = Robolectric.buildActivity(UpdateTipDialogActivity.class, tip).setup().get();
        button(activity.getWindow().getDecorView(), "立即更新").performClick();
        DownloadTask task = DownloadManager.getInstance().getTask(KeyUtil.toKey(info.getUniqueKey()));
        assertNotNull(task);
        waitFor(() -> task.status == 0);
    }

    @Test
    public void noUpdateShowsNothing() throws Exception {
        publish(server, false, null);
        assertEquals(0, check().infos.get(0).updateType);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCheckWithoutAnUpdateReplyFails() throws Exception {
        server.route("/portal/update/check", request -> new StubServer.Reply(200, "text/html", "<html></html>".getBytes()));
        for (String address : new String[] {server.url() + "/portal", server.url() + "/missing", ""}) {
            ConfigUtil.updateServer = address;
            UpdateRequest request = new UpdateRequest();
            assertFalse(address, new UpdateChecker().queryUpdate(request));
            assertTrue(request.infos.isEmpty());
        }
    }

    @Test
    public void downloadChecksTheMd5AndHandsThePackageToTheInstaller() throws Exception {
        publish(server, true, null);
        UpdateInfo info = query();
        Boolean[] completed = listen();
        new UpdateChecker().handleUpdateInfo(info);
        waitFor(() -> completed[0] != null);
        assertTrue(completed[0]);
        assertEquals("下载完成", notificationText());
        DownloadTask task = DownloadManager.getInstance().getTask(KeyUtil.toKey(info.getUniqueKey()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://" + app.getPackageName() + ".update.files/update/" + task.key + ".apk", install.getDataString());
        assertTrue(new File(task.filePath).isFile());

        // Found again by its key: installed at once, and a check shows no tip for it.
        new UpdateChecker().handleUpdateInfo(info);
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        check();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aBadMd5OrAFailedDownloadIsReportedNotInstalled() throws Exception {
        publish(server, true, "00000000000000000000000000000000");
        UpdateInfo info = query();
        for (String url : new String[] {info.downUrl, server.url() + "/update/apk/unknown"}) {
            info.downUrl = url;
            Boolean[] completed = listen();
            new UpdateChecker().handleUpdateInfo(info);
            waitFor(() -> completed[0] != null);
            assertFalse(completed[0]);
            assertEquals("下载失败", notificationText());
            assertNull(shadowOf(app).getNextStartedActivity());
            assertNull(DownloadManager.getInstance().getTask(KeyUtil.toKey(info.getUniqueKey())));
        }
    }

    @Test
    public void onlyASmallerPatchIsKeptAndTheParcelKeepsTheRecord() throws Exception {
        UpdateInfo info = new UpdateInfo();
        info.parseJson(new JSONObject("{\"down_url\":\"http://a/full.apk\",\"size\":100,\"diff_cdn_url\":\"http://a/d.patch\",\"save_size\":30,\"version_code\":7}"));
        assertEquals("http://a/d.patch", info.buildDownloadTask().url);
        assertEquals(30, info.buildDownloadTask().totalSize);
        info.parseJson(new JSONObject("{\"download_url\":\"http://a/full.apk\",\"size\":100,\"diff_cdn_url\":\"http://a/d.zip\",\"save_size\":30}"));
        assertEquals("http://a/full.apk", info.buildDownloadTask().url);

        info.versionCode = 7;
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UpdateInfo copy = (UpdateInfo) UpdateInfo.CREATOR.createFromParcel(parcel);
        assertEquals(info.downUrl, copy.downUrl);
        assertEquals(7, copy.versionCode);
        assertEquals(100, copy.size);
    }
}
