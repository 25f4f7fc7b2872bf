/*
 * A singleton created on first use that implements the DasReporter callback. It passes statistics
 * events, host commands and listener notifications to ApkPluggingManager. Screen orientation, the
 * work activity and SDK info are answered by delegating to other helpers. The private constructor
 * means callers can only reach it through getInstance.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.DasReporter;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that forwards push callbacks (stats, host commands, CP callbacks)
 * to the host.
 */
public class SdkPushDelegate implements DasReporter.Callback {
    private static SdkPushDelegate instance;

    private SdkPushDelegate() {
        super();
    }

    /**
     * Builds the instance and logs it on the first call; every later call returns the same stored
     * object.
     */
    public static SdkPushDelegate getInstance() {
        if (instance == null) {
            instance = new SdkPushDelegate();
            Logger.log("SdkPushDelegate", "SdkPushDelegate  newed .");
        }
        return instance;
    }

    @Override
    public int getScreenOrientation() {
        return DisplayUtils.getScreenOrientation();
    }

    // 把统计事件打到外层
    @Override
    public void statEventDuration(Context context, String eventId, long duration,
            HashMap attributes) {
        // A missing context or event id drops the event, so the host never gets a list without its
        // leading entries.
        if (context == null || TextUtils.isEmpty(eventId))
            return;

        // Arguments are packed by position: context, event id, duration, then attributes only when
        // non-null. For example, null attributes give the three-element list [context, eventId,
        // duration].
        ArrayList list = new ArrayList();
        list.add(context);
        list.add(eventId);
        list.add(duration);
        if (attributes != null)
            list.add(attributes);

        // The fixed values 31, 31 and 20036 are passed unchanged with the list as payload, and the
        // receiving handler decides how to read them.
        ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31,
                20036, list);

    }

    // 把统计事件打到外层
    @Override
    public void statEvent(Context context, String eventId, HashMap attributes) {

        ApkPluggingManager.getInstance().eventToHostQHStat(context, eventId,
                attributes);
    }

    @Override
    public void sendCommandToHost(Integer statusCode, Integer param, Object mess) {
        // The caller's status code and param are forwarded, with the fixed value 31 inserted as
        // the second argument.
        ApkPluggingManager.getInstance().sendCommandToHostHandler(statusCode,
                31, param, mess);

    }

    @Override
    public int getPlayMode() {
        // Both play queries return -1 whatever the state.
        return -1;
    }

    @Override
    public int getPlayCategory() {
        return -1;
    }

    @Override
    public Activity getWorkActivity() {
        
        return ApkPluggingManager.getInstance().getWorkActivity();
    }

    @Override
    public String getSdkInfo() {
        return SdkConfig.getSdkInfo();
    }

    @Override
    public void notifyCallback(Object listener, String data) {
        // A null listener is ignored. Otherwise the listener is cast to IDispatcherCallback, and
        // any exception from the cast or from onFinished is caught and logged so it never reaches
        // the caller.
        if (listener == null) {
            return;
        }
        try {

            ((IDispatcherCallback) listener).onFinished(data);
        } catch (Exception e) {
            CommonLog.log("haimayun", "母体中调用Cp的回调发生异常：" + e.toString());
        }

    }
}
