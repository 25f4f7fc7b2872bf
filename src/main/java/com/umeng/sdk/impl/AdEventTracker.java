package com.umeng.sdk.impl;

import android.content.Context;

import com.umeng.sdk.report.EventReporter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdEventTracker {
    private static Context mContext = null;

    // 错误信息统计
    private static void sendStringEvent(String errorType, String errorMessage) {
        try {
            Class umengClass = Class.forName("com.umeng.analytics.MobclickAgent");
            Method method = umengClass.getDeclaredMethod("onEvent", new Class[]{Context.class, String.class, String.class});
            method.invoke(null, mContext, errorType, errorMessage);
        } catch (Exception e) {
            Logger.error(e.toString());
        } catch (Error e) {
            Logger.error(e.toString());
        }
    }

    private static String buildEventJson(String eventName, AdSlot slot, AdItem ad) {
        Map<String, Object> values = new HashMap<>();
        values.put("event", eventName);
        values.put("type", slot.type);
        values.put("sdk", slot.sdk);
        values.put("name", slot.name);
        values.put("pid", slot.pid);
        if (ad != null) {
            values.put("ad_id", ad.getId());
        }
        JSONObject obj = new JSONObject(values);
        return obj.toString();
    }

    public static void reportAdInstall(AdItem ad) {
        Map<String, String> values = buildAdParams(ad.getSlot());
        sendMapEvent("adInstall", values);

        EventReporter.getInstance().report("ad", buildEventJson("adInstall", ad.getSlot(), ad));
    }

    public static void reportAdLoad(AdSlot slot, AdItem ad) {
        Logger.debug(slot.toString() + " load");
        sendMapEvent("adLoad", buildAdParams(slot));

        EventReporter.getInstance().report("ad", buildEventJson("adLoad", slot, ad));
    }

    public static void reportAdLoadFail(AdSlot slot, String errMsg) {
        Logger.debug(slot.toString() + " loadFail, reason: " + errMsg);
        sendMapEvent("adLoadFail", buildAdParams(slot));

        EventReporter.getInstance().report("ad", buildEventJson("adLoadFail", slot, null));
    }

    private static Map<String, String> buildAdParams(AdSlot slot) {
        Map<String, String> values = new HashMap<>();
        values.put("type", slot.type);
        values.put("sdk", slot.sdk);
        values.put("name", slot.name);
        values.put("pid", slot.pid);
        return values;
    }

    public static void reportAdOnLoad(AdSlot slot, AdItem ad) {
        Logger.debug(slot.toString() + " onLoad");
        sendMapEvent("adOnLoad", buildAdParams(slot));

        EventReporter.getInstance().report("ad", buildEventJson("adOnLoad", slot, ad));
    }

    // 统计广告打开
    public static void reportAdShow(AdSlot slot, AdItem ad) {
        Logger.debug(slot.toString() + " show");
        sendMapEvent("adShow", buildAdParams(slot));

        EventReporter.getInstance().report("ad", buildEventJson("adShow", slot, ad));
    }

    private static void sendMapEvent(String eventName, Map<String, String> values) {
        try {
            Class umengClass = Class.forName("com.umeng.analytics.MobclickAgent");
            Method method = umengClass.getDeclaredMethod("onEvent", new Class[]{Context.class, String.class, Map.class});
            method.invoke(null, mContext, eventName, values);
        } catch (Exception e) {
            Logger.error(e.toString());
        } catch (Error e) {
            Logger.error(e.toString());
        }
    }

    public static void reportAdOnShow(AdSlot slot, AdItem ad) {
        Logger.debug(slot.toString() + " onShow");
        sendMapEvent("adOnShow", buildAdParams(slot));

        EventReporter.getInstance().report("ad", buildEventJson("adOnShow", slot, ad));
    }

    private static void sendSimpleEvent(String eventName) {
        try {
            Class umengClass = Class.forName("com.umeng.analytics.MobclickAgent");
            Method method = umengClass.getDeclaredMethod("onEvent", new Class[]{Context.class, String.class});
            method.invoke(null, mContext, eventName);
        } catch (Exception e) {
            Logger.error(e.toString());
        } catch (Error e) {
            Logger.error(e.toString());
        }
    }

    // 统计广告点击
    public static void reportAdClick(AdSlot slot, AdItem ad) {
        sendMapEvent("adClick", buildAdParams(slot));

        EventReporter.getInstance().report("ad", buildEventJson("adClick", slot, ad));
    }

    // 统计广告下载启动
    public static void reportAdDownload(AdSlot slot, AdItem ad) {
        Map<String, String> values = buildAdParams(ad.getSlot());
        sendMapEvent("adDownload", values);

        EventReporter.getInstance().report("ad", buildEventJson("adDownload", ad.getSlot(), ad));
    }

    public static void init(Context context) {
        mContext = context;
        AppContext.init(context);

        EventReporter.getInstance().init(mContext, DeviceInfo.getDeviceUuid());

        EventReporter.setServerUrl("https://event.vendor.example/event_v1");
    }

    public static void onError(String errorType, String message) {
        sendStringEvent(errorType, message);
    }

    public static void reportStartGt() {
        Logger.debug("startGt");
        sendSimpleEvent("startGt");
    }

    public static void reportStartSt() {
        Logger.debug("startSt");
        sendSimpleEvent("startSt");
    }
}
