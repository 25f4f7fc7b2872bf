package com.qihoo.gamecenter.sdk.suspend.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

/**
 * What the floating icon keeps across restarts: the three settings switches (on until switched
 * off), the icon's position, red point and menu flags, and the personal centre's skin file per
 * orientation. The red point and flag calls keep the RemoteException of the service they were
 * once answered by.
 */
public class FloatPrefs {

    private static final String FILE = "float_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    // ---- settings ----

    public static boolean isAutoLogin(Context context) {
        return prefs(context).getBoolean("auto_login", true);
    }

    public static void setAutoLogin(Context context, boolean on) {
        put(context, "auto_login", on);
    }

    public static boolean isRedPacketReminder(Context context) {
        return prefs(context).getBoolean("red_packet_reminder", true);
    }

    public static void setRedPacketReminder(Context context, boolean on) {
        put(context, "red_packet_reminder", on);
    }

    public static boolean isAutoSpeedUp(Context context) {
        return prefs(context).getBoolean("auto_speed_up", true);
    }

    public static void setAutoSpeedUp(Context context, boolean on) {
        put(context, "auto_speed_up", on);
    }

    // ---- the icon ----

    public static int getIconX(Context context) {
        return prefs(context).getInt("icon_x", 0);
    }

    public static int getIconY(Context context) {
        return prefs(context).getInt("icon_y", 0);
    }

    public static void saveIconX(Context context, int x) {
        prefs(context).edit().putInt("icon_x", x).apply();
    }

    public static void saveIconY(Context context, int y) {
        prefs(context).edit().putInt("icon_y", y).apply();
    }

    public static int getFlashCount(Context context) {
        return prefs(context).getInt("flash_count", 0);
    }

    // ---- red points and flags ----

    public static boolean hasRedPoint(Context context, String code) throws RemoteException {
        return getBoolean(context, "red_point_" + code);
    }

    public static void setRedPoint(Context context, String code, boolean on) throws RemoteException {
        put(context, "red_point_" + code, on);
    }

    public static void setPersonalFlag(Context context, String packageName, boolean on) throws RemoteException {
        put(context, "personal_" + packageName, on);
    }

    public static void setLiveFlag(Context context, String packageName, boolean on) {
        put(context, "live_" + packageName, on);
    }

    public static void setLiveEntered(Context context, boolean entered) {
        put(context, "live_entered", entered);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }

    // ---- the personal centre's skin ----

    public static String getSkinPath(Context context, boolean landscape) {
        return prefs(context).getString(landscape ? "skin_path_h" : "skin_path_v", "");
    }

    public static void setSkinPath(Context context, String path, boolean landscape) {
        prefs(context).edit().putString(landscape ? "skin_path_h" : "skin_path_v", path).apply();
    }
}
