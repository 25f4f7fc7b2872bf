package com.qihoo.gamecenter.sdkdownload.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.qihoo.gamecenter.sdkdownload.core.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadEnv;

/**
 * The notification that shows a package's download: its progress, then whether it finished.
 */
public class DownloadNotifyBar {
    private static final String CHANNEL = "sdk_download";
    private final String appName;
    private final int id;

    public DownloadNotifyBar(String packageName, String appName) {
        this.appName = appName;
        this.id = String.valueOf(packageName).hashCode();
    }

    public void updateProgress(DownloadTask task) {
        notify(builder().setContentText(task.getPercent() + "%")
                .setProgress(100, task.getPercent(), false).setOngoing(true));
    }

    public void showFinished(DownloadTask task, boolean success) {
        notify(builder().setContentText(success ? "下载完成" : "下载失败 " + task.errorMessage));
    }

    private Notification.Builder builder() {
        Context context = DownloadEnv.getContext();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(appName);
    }

    private void notify(Notification.Builder builder) {
        Context context = DownloadEnv.getContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
