package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.suspend.config.SuspendInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.IconMenuCallback;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.model.menu.FloatMenuItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the float server for the game's floating icon: whether it shows, its icon and its menu.
 */
public class FloatWindowHelper {

    private static final String TAG = "FloatWindowHelper";

    /** The floating icon's own look, as the server gives it. */
    public static class FloatInfo {
        public String iconUrl;
    }

    /** A GET on the SDK's server; null on any failure. */
    public static JSONObject fetch(String path) {
        InputStream in = null;
        try {
            in = new URL(SdkConfig.getServerUrl() + path).openStream();
            return new JSONObject(IoUtils.readStream(in, "UTF-8"));
        } catch (Exception e) {
            SuspendLogger.error(TAG, "fetch failed: ", path, " ", e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Loads the menu of the game and the user off the main thread, and answers on it. A failed
     * request or an error reply answers nothing.
     */
    public static void loadMenu(Context context, final String uid, final IconMenuCallback callback) {
        final String packageName = context.getPackageName();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = fetch("/float/menu?pkg=" + URLEncoder.encode(packageName, "UTF-8")
                            + "&uid=" + URLEncoder.encode(uid == null ? "" : uid, "UTF-8"));
                } catch (Exception e) {
                    answer = null;
                }
                final JSONObject data = answer == null || answer.optInt("errno", -1) != 0 ? null : answer.optJSONObject("data");
                if (data == null) {
                    return;
                }
                final List<FloatMenuItem> items = new ArrayList<FloatMenuItem>();
                JSONArray menu = data.optJSONArray("menu");
                for (int i = 0; menu != null && i < menu.length(); i++) {
                    items.add(FloatMenuItem.parse(menu.optJSONObject(i)));
                }
                final FloatInfo floatInfo = new FloatInfo();
                floatInfo.iconUrl = data.optString("icon_url");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItemsLoaded(items, SuspendInfo.parse(data), floatInfo);
                    }
                });
            }
        }).start();
    }
}
