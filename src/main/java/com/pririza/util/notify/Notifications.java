package com.pririza.util.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The download's one notification: its progress, then whether it is done.
 */
public class Notifications {
    static final int ID = 0x360;
    static final String CHANNEL = "update_download";

    public static void showProgress(Context ctx, String title, int progress, long max) {
        show(ctx, builder(ctx, android.R.drawable.stat_sys_download).setContentTitle(title)
                .setContentText("正在下载 " + progress + "%")
                .setProgress((int) max, progress, false).setOngoing(true));
    }

    public static void showDone(Context ctx, String title, boolean success) {
        show(ctx, builder(ctx, success ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_notify_error)
                .setContentTitle(title).setContentText(success ? "下载完成" : "下载失败").setAutoCancel(true));
    }

    private static Notification.Builder builder(Context ctx, int icon) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(ctx).createNotificationChannel(new NotificationChannel(CHANNEL, "应用更新", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(ctx, CHANNEL);
        } else {
            builder = new Notification.Builder(ctx);
        }
        return builder.setSmallIcon(icon);
    }

    private static void show(Context ctx, Notification.Builder builder) {
        manager(ctx).notify(ID, builder.build());
    }

    private static NotificationManager manager(Context ctx) {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
