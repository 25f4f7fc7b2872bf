/*
 * Routes broadcasts for the push feature. A push-SDK message action is handed straight to
 * PushEntry, marked as coming from the host. Any other action is treated as a notification click:
 * it goes to the plugin through ApkPluggingManager when the plugin can work, and is otherwise
 * handled locally by PushClickHandler.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.gamepush.PushEntry;
import com.qihoo.gamecenter.sdk.common.DasReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.pushsdk.PushSdkWorker;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

/**
 * 消息推送：通知栏点击广播接收器；推送SDK送来的消息也由此交给 PushEntry。
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * 插件可以工作时交给插件处理，否则由母体处理.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        CommonLog.info("NotificationReceiver", "received mesg.");
        // Message broadcasts carry the payload in the "id" and "data" extras; this path always
        // passes isFromHost as true and uses the shared DasReporter callback.
        if (PushSdkWorker.ACTION_MESSAGE.equals(intent.getAction())) {
            new PushEntry().doPush(context, intent.getStringExtra("id"), intent.getStringExtra("data"), true, DasReporter.getCallback());
            return;
        }

        // 是否插件可以工作
        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            CommonLog.info("NotificationReceiver", "点击了通知栏，发送给插件进行处理");
            // The context and the intent are packed into the list in that order for the plugin
            // command.
            ArrayList<Object> dataList = new ArrayList<Object>();
            dataList.add(context);
            dataList.add(intent);
            ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31, 50008, dataList);
        } else {
            CommonLog.info("NotificationReceiver", "点击了通知栏，发送给母体进行处理");
            new PushClickHandler().handlePushClick(context, intent, true);
        }
    }

}
