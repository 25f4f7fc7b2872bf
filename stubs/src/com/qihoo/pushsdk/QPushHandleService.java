package com.qihoo.pushsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's service that a tapped notification starts: it hands the tap on to
 * the app as the push SDK's click broadcast ("com.qihoo.sdk.push.clicked"), with the extras the
 * notification was made with.
 */
public class QPushHandleService extends Service {

    public static final String KEY_NOTIFICATION_CLICKED = "com.qihoo.pushsdk.NOTIFICATION_CLICKED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && KEY_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            Intent click = new Intent("com.qihoo.sdk.push.clicked");
            click.setPackage(getPackageName());
            click.putExtras(intent);
            sendBroadcast(click);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
