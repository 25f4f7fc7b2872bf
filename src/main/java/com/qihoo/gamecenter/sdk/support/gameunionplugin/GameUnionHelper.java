package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Context;

/**
 * The game union plug-in's entry: it may take over URLs of its own. The SDK runs on its own code
 * and loads no plug-in, so no URL is taken over and the SDK's own pages open them.
 */
public class GameUnionHelper {

    public static void init(Activity activity) {
    }

    public static boolean isGameUnionUrl(Context context, String url) {
        return false;
    }

    public static boolean handleUrl(Context context, String url) {
        return false;
    }

    public static boolean openWithPlugin(Context context, String url) {
        return false;
    }

    /** Whether the plug-in serves the channel. */
    public static boolean check(Context context, String channel) {
        return false;
    }
}
