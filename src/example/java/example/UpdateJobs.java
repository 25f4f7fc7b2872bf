package example;

import com.pririza.bean.UpdateInfo;
import com.pririza.client.api.UpdateSdk;
import com.pririza.client.api.image.BitmapCallback;
import com.pririza.client.api.image.BitmapLoadTask;
import com.pririza.client.api.silent.SilentUpdateListener;
import com.pririza.client.api.silent.SilentUpdateScheduler;
import com.pririza.client.theme.ThemeManager;
import com.pririza.core.UpdateChecker;
import com.pririza.core.UpdateCore;
import com.pririza.core.UpdateListener;
import com.pririza.core.UpdateRequest;
import com.pririza.download.DownloadListener;
import com.pririza.download.DownloadManager;
import com.pririza.download.task.DownloadTask;
import com.pririza.util.ConfigUtil;
import com.pririza.util.UpdateLog;
import com.qihoo.updatesdk.lib.UpdateTipDialogActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.server.StubServer;
import stubs.server.UpdateService;

/**
 * Jobs of the app-update library (com.pririza). The stand-in update server is sent a release of this
 * app as -Dapp= says: newer (default; an update, always tipped), latest (no update), badmd5 (an
 * update whose advertised md5 is wrong).
 */
final class UpdateJobs {

    /** Keeps the image callback reachable: BitmapLoadTask holds it weakly. */
    static BitmapCallback imageCallback;

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("update-init", game -> {
            UpdateSdk.getInstance().init(game, -1);
            UpdateSdk.getInstance().setDebug(true);
            game.answer("theme colour #" + Integer.toHexString(ThemeManager.getInstance().getThemeColor())
                    + ", debug " + UpdateLog.isDebug());
        });
        jobs.put("update-check", game -> {
            setUp(game);
            SilentUpdateListener tip = new SilentUpdateListener(1, 0, new CountDownLatch(1));
            int index = UpdateCore.getInstance().addTask(game.getPackageName(), new UpdateListener() {
                @Override
                public int handleResponse(UpdateRequest request, Boolean[] completeOrder) {
                    for (UpdateInfo info : request.infos) {
                        game.print("reply: version " + info.versionName + ", updateType " + info.updateType
                                + ", md5 " + info.apkMd5 + ", size " + info.size + ", text " + info.updateText);
                    }
                    return tip.handleResponse(request, completeOrder);
                }

                @Override
                public void onComplete(boolean userCanceled, int completeOrder, UpdateRequest request, UpdateInfo info) {
                    tip.onComplete(userCanceled, completeOrder, request, info);
                    game.answer(info == null ? "no record" : info.updateType == 0 ? "up to date" : "update " + info.versionName);
                }
            });
            tip.setTaskIndex(index);
            UpdateCore.getInstance().startTask(game, index);
        });
        jobs.put("update-download", game -> {
            setUp(game);
            DownloadManager.getInstance().addListener(new DownloadListener() {
                @Override
                public void onProgress(DownloadTask task) {
                    if (task.downloadedSize * 4 % task.totalSize == 0) {
                        game.print("progress: " + task.downloadedSize + " of " + task.totalSize + " bytes");
                    }
                }

                @Override
                public void onFinish(DownloadTask task, boolean completed) {
                    game.answer(completed ? "downloaded, md5 matched: " + task.filePath : "download failed, nothing installed");
                }
            });
            new Thread(() -> {
                UpdateRequest request = new UpdateRequest();
                UpdateChecker checker = new UpdateChecker();
                boolean answered = checker.queryUpdate(request);
                game.runOnUiThread(() -> {
                    if (!answered || request.infos.isEmpty() || request.infos.get(0).updateType == 0) {
                        game.answer("no update to download");
                    } else {
                        checker.handleUpdateInfo(request.infos.get(0));
                    }
                });
            }).start();
        });
        jobs.put("update-silent", game -> {
            setUp(game);
            UpdateSdk.getInstance().startSilentUpdate(game.getPackageName(), 1);
            new Thread(() -> {
                long start = System.currentTimeMillis();
                while (!SilentUpdateScheduler.getInstance().isIdle()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                game.answer("silent round over after " + (System.currentTimeMillis() - start) + " ms");
            }).start();
        });
        jobs.put("update-image", game -> {
            UpdateSdk.getInstance().init(game, -1);
            imageCallback = (path, bitmap) -> game.answer(path + ": " + bitmap.getWidth() + "x" + bitmap.getHeight());
            new BitmapLoadTask(imageCallback).execute((Object[]) new String[] {UpdateTipDialogActivity.BANNER, UpdateTipDialogActivity.BANNER});
        });
    }

    /** Starts the stand-in update server, points the library at it and publishes this app there. */
    private static void setUp(ExampleActivity game) throws Exception {
        StubServer server = StubServer.start();
        ConfigUtil.updateServer = server.url();
        UpdateSdk.getInstance().init(game, -1);
        String app = System.getProperty("app", "newer");
        int installed = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
        byte[] apk = new byte[64 * 1024];
        Arrays.fill(apk, (byte) installed);
        UpdateService.publish(server.url(), game.getPackageName(), "latest".equals(app) ? installed : installed + 1, 2,
                "修复了一些问题", apk, "badmd5".equals(app) ? "00000000000000000000000000000000" : null);
        game.print("update server " + server.url() + ", app " + app + ", installed version " + installed);
    }
}
