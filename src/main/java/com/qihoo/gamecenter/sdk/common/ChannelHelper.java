package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's channel as its manifest gives it: the channel id ("SDK_CHANNEL"), its name
 * ("SDK_CHANNEL_NAME"), its security code ("SDK_CHANNEL_CODE", 0 when none) and extra
 * information ("SDK_CHANNEL_EXTRA").
 */
public class ChannelHelper {

    public static int getChannelCode(Context context) {
        try {
            return Integer.parseInt(getMetaData(context, "SDK_CHANNEL_CODE"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getChannelName(Context context) {
        return getMetaData(context, "SDK_CHANNEL_NAME");
    }

    public static String getChannelId(Context context) {
        return ChannelInfo.getChannel(context);
    }

    public static String getChannelExtra(Context context) {
        return getMetaData(context, "SDK_CHANNEL_EXTRA");
    }

    private static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }
}
