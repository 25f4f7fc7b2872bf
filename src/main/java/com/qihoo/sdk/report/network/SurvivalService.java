package com.qihoo.sdk.report.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.DateStore;
import com.qihoo.sdk.report.common.SdkUtil;
import com.qihoo.sdk.report.event.EventDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tells the stats server that the app is alive (QHStatAgent.survivalFeedback starts it), and keeps
 * the day and time it did.
 */
public class SurvivalService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Context context = getApplicationContext();
        EventDispatcher.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject survival = new JSONObject().put("m2", SdkUtil.getM2(context)).put("time", System.currentTimeMillis());
                    if (NetworkSender.send(context, new JSONObject().put("survival", new JSONArray().put(survival)))) {
                        DateStore.mark(context, DateStore.DateKey.SurvivalSendDate.name());
                        DateStore.mark(context, DateStore.DateKey.SurvivalSendTime.name());
                    }
                } catch (Exception e) {
                    SdkUtil.logException(QHStatAgent.TAG, "", e);
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
