package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stat events of the pay and push parts, and the host-side callback (SdkPushDelegate) that
 * the push part and plug-ins reach the host through.
 */
public class DasReporter {

    /**
     * What the host does for the push part and the plug-ins.
     */
    public interface Callback {
        int getScreenOrientation();

        void statEventDuration(Context context, String eventId, long duration, HashMap attributes);

        void statEvent(Context context, String eventId, HashMap attributes);

        void sendCommandToHost(Integer statusCode, Integer param, Object mess);

        int getPlayMode();

        int getPlayCategory();

        Activity getWorkActivity();

        String getSdkInfo();

        void notifyCallback(Object listener, String data);

        /** The SDK's version code, which decides how a push notification is answered. */
        default int getVersionCode() {
            return SDKVersion.SDK_NEW_VERSION_CODE;
        }

        /** A push message's status (received, shown, clicked, failed) under its push id. */
        default void report(Context context, String pushId, long status, HashMap attributes) {
            ActionReporter.reportPush(context, pushId, (int) status, attributes);
        }

        default void report(Context context, String eventId, HashMap attributes) {
            statEvent(context, eventId, attributes);
        }

        default void reportEvent(Context context, String eventId, HashMap attributes) {
            statEvent(context, eventId, attributes);
        }
    }

    private static Callback callback = null;

    public static void initBizCallback(Context context, Callback bizCallback) {
        callback = bizCallback;
    }

    public static Callback getCallback() {
        return callback;
    }

    /**
     * Hands a result to a game callback: through the host callback when there is one, else
     * straight to the listener when it is an IDispatcherCallback.
     */
    public static void notifyCallback(Object listener, String data) {
        if (callback != null) {
            callback.notifyCallback(listener, data);
        } else if (listener instanceof IDispatcherCallback) {
            ((IDispatcherCallback) listener).onFinished(data);
        }
    }

    public static void report(Context context, String eventId, Map params) {
        ActionReporter.report(context, eventId,
                params == null ? new HashMap<String, String>() : params);
    }
}
