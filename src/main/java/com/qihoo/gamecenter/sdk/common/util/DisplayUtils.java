package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.ChannelInfo;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/**
 * Screen sizes, the game's and device's facts, and small helpers the SDK's screens share. Sizes
 * designed for a 360dp wide screen are scaled to the current one.
 */
public class DisplayUtils {

    private static int screenOrientation = Configuration.ORIENTATION_LANDSCAPE;

    // ---- sizes ----

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static int sp(Context context, float sp) {
        return sp2px(context, sp);
    }

    /**
     * The screen's smaller side against the 360dp the sizes were designed for, kept between 0.8
     * and 1.25 so text stays readable.
     */
    private static float scale(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float side = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        return Math.max(0.8f, Math.min(1.25f, side / 360f));
    }

    public static float scaleTextSize(Context context, float size) {
        return size * scale(context);
    }

    public static float scaleFontSize(Context context, float size) {
        return scaleTextSize(context, size);
    }

    public static float fontSize(Context context, float size) {
        return scaleTextSize(context, size);
    }

    public static float adjustTextSize(Context context, float size) {
        return scaleTextSize(context, size);
    }

    public static float getTextSize(Context context, float size) {
        return scaleTextSize(context, size);
    }

    public static float scaleSize(Context context, float size) {
        return scaleTextSize(context, size);
    }

    public static float scaledDp(Context context, float size) {
        return scaleTextSize(context, size);
    }

    /**
     * Keeps the orientation of the Activity that shows an SDK screen now.
     */
    public static void refresh(Activity activity) {
        screenOrientation = activity.getResources().getConfiguration().orientation;
    }

    public static int getScreenOrientation() {
        return screenOrientation;
    }

    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideInputMethod(Activity activity) {
        hideSoftInput(activity);
    }

    // ---- the game and the device ----

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    /** The "SDK_APPKEY" meta-data of the game's manifest. */
    public static String getAppKey(Context context) {
        return getMetaData(context, "SDK_APPKEY");
    }

    /** The "SDK_APPID" meta-data of the game's manifest. */
    public static String getAppId(Context context) {
        return getMetaData(context, "SDK_APPID");
    }

    /** The "SDK_WEIBO_APPKEY" meta-data of the game's manifest. */
    public static String getWeiboAppKey(Context context) {
        return getMetaData(context, "SDK_WEIBO_APPKEY");
    }

    public static String getGameKey(Context context) {
        return getAppKey(context);
    }

    public static String getChannel(Context context) {
        return ChannelInfo.getChannel(context);
    }

    public static boolean isDudaiChannel(Context context) {
        return getChannel(context).contains("dudai");
    }

    public static boolean isDudai(Context context) {
        return isDudaiChannel(context);
    }

    public static String getPkgName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getGameVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSdkVersion() {
        return SDKVersion.SDK_NEW_VERSION_NAME;
    }

    public static String getVersionTag() {
        return "sdk" + SDKVersion.SDK_NEW_VERSION_CODE;
    }

    public static String getUserAgentPrefix() {
        return getVersionTag();
    }

    /** The game's package and version code, as the user agent carries them. */
    public static String getClientTag(Context context) {
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return context.getPackageName() + "-" + code;
    }

    public static String getUserAgentInfo(Context context) {
        return getClientTag(context);
    }

    /** The appkey and channel that the SDK's web pages are given. */
    public static String getExtraParam(Context context) {
        return "appkey=" + getAppKey(context) + "&channel=" + getChannel(context);
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /** The Android id; the SDK reads no IMEI. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceKey(Context context) {
        return Md5Util.md5(getDeviceId(context));
    }

    public static String getGuid(Context context) {
        return getDeviceKey(context);
    }

    /** -1 without a network, else ConnectivityManager's type (0 mobile, 1 wifi). */
    public static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static boolean isWapApn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().endsWith("wap");
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A device is taken as safe unless it is rooted (an su binary is found). */
    public static boolean isSafeEnv(Context context) {
        return !new File("/system/bin/su").exists() && !new File("/system/xbin/su").exists();
    }

    /** Whether the user signed in with a phone number. */
    public static boolean isMobileLogin(Context context) {
        return !TextUtils.isEmpty(SdkConfig.getBoundPhone());
    }

    /** The SDK reads neither the IMEI nor the location. */
    public static boolean allowUseImei() {
        return false;
    }

    public static boolean allowUseLocation() {
        return false;
    }

    /** No server has blocked the plug-ins: nothing here tracks a block. */
    public static boolean isBlockedByServer() {
        return false;
    }

    public static String getServerUrl(Context context) {
        return SdkConfig.getServerUrl();
    }

    // ---- function codes ----

    /**
     * Codes that need no signed-in user: the login part's own codes (bit 0x100).
     */
    public static boolean checkFunctionCode(int functionCode) {
        return (functionCode & 0x100) == 256;
    }

    public static boolean isWithoutStateCheck(int functionCode) {
        return checkFunctionCode(functionCode);
    }

    // ---- stats ----

    public static void onEvent(Context context, String eventId, Map params) {
        ActionReporter.onEvent(context, eventId, params);
    }

    public static void reportEvent(Context context, String eventId, Map params) {
        ActionReporter.onEvent(context, eventId, params);
    }

    public static boolean isStatEnabled(Context context) {
        return true;
    }

    // ---- values ----

    /** args[index], or null when there is no such item. */
    public static String getArrayItem(int index, String[] args) {
        return args == null || index < 0 || index >= args.length ? null : args[index];
    }

    public static String getArg(int index, String[] args) {
        return getArrayItem(index, args);
    }

    public static String getItem(int index, String[] args) {
        return getArrayItem(index, args);
    }

    /** args[index] when it is of the type, else null. */
    public static <T> T getArg(int index, Object[] args, Class<T> type) {
        if (args == null || index < 0 || index >= args.length || !type.isInstance(args[index])) {
            return null;
        }
        return type.cast(args[index]);
    }

    /** 0 for a value that is no whole number. */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long parseAmount(String value) {
        return parseLong(value);
    }

    /** An amount such as "1999.00" without its fraction: "1999". */
    public static String normalizeNumber(String value) {
        if (value == null) {
            return "0";
        }
        int dot = value.indexOf('.');
        return dot < 0 ? value.trim() : value.substring(0, dot).trim();
    }

    public static String getScheme(String url) {
        return url == null ? null : Uri.parse(url).getScheme();
    }

    /** The file's text as UTF-8, or null when it cannot be read. */
    public static String readFileText(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return IoUtils.readStream(in, "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static boolean checkFileMd5(Context context, String path, String md5) {
        String fileMd5 = Md5Util.getFileMd5(new File(path));
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }

    /** The "SDK_QQ_APPID" meta-data of the game's manifest. */
    public static String getQQAppId(Context context) {
        return getMetaData(context, "SDK_QQ_APPID");
    }
}
