package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.account.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.utils.ServerResponse;

import org.json.JSONObject;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.Base64Util;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.HmyHelper;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the login and support screens share: opening an SDK screen, the network, sizes, the
 * signed and encrypted request parameters, and input checks.
 */
public class NetworkUtil {

    /** One request parameter. */
    public static class NameValuePair2 {
        private final String name;
        private final String value;

        public NameValuePair2(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    // ---- opening an SDK screen ----

    /**
     * Starts the SDK's host Activity for the intent's function code, the way Matrix2.invokeActivity
     * does: the callback travels as a callback_id.
     */
    public static void invoke(Context context, Intent intent, IDispatcherCallback callback) {
        if (context == null || intent == null) {
            return;
        }
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        intent.putExtra("insdk_version", SDKVersion.SDK_NEW_VERSION_CODE + "");
        intent.putExtra("callback_id", CallbackIdStore.register(callback));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
        invoke(context, intent, callback);
    }

    public static void dispatchIntent(Context context, Intent intent, IDispatcherCallback callback) {
        invoke(context, intent, callback);
    }

    public static void login(Context context, Intent intent, IDispatcherCallback callback) {
        invoke(context, intent, callback);
    }

    public static void launch(Context context, Intent intent, IDispatcherCallback callback) {
        invoke(context, intent, callback);
    }

    public static void startFunction(Context context, Intent intent, IDispatcherCallback callback) {
        invoke(context, intent, callback);
    }

    public static void startSdkActivity(Context context, Intent intent, IDispatcherCallback callback) {
        invoke(context, intent, callback);
    }

    // ---- the screen ----

    public static void setScreenOrientation(boolean landscape, Activity activity) {
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void applyScreenOrientation(boolean landscape, Activity activity) {
        setScreenOrientation(landscape, activity);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static float getTextSize(Context context, float size) {
        return DisplayUtils.scaleTextSize(context, size);
    }

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static void hideSoftInput(Activity activity) {
        DisplayUtils.hideSoftInput(activity);
    }

    public static void hideKeyboard(Activity activity) {
        DisplayUtils.hideSoftInput(activity);
    }

    public static void closeSoftInput(Context context) {
        if (context instanceof Activity) {
            DisplayUtils.hideSoftInput((Activity) context);
        }
    }

    /** Underlines the span from start to end and makes it clickable. */
    public static void setClickableSpan(TextView view, SpannableString text, Object span, int start,
            int end, int unusedStart, int unusedEnd) {
        text.setSpan(span, start, Math.min(end, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setSpan(TextView view, SpannableString text, Object span, int start, int end,
            int unusedStart, int unusedEnd) {
        setClickableSpan(view, text, span, start, end, unusedStart, unusedEnd);
    }

    public static void openUrl(Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    // ---- the network ----

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Without a network the message is shown and false returned; the caller's tag is not used.
     */
    public static boolean checkNetwork(Activity activity, String message, String callerTag) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            return true;
        }
        ToastUtils.show(activity, message);
        return false;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The host's address, or null when it cannot be resolved. */
    public static String resolveHost(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- request parameters ----

    public static String getSdkVersion() {
        return SDKVersion.SDK_NEW_VERSION_NAME;
    }

    /** A fresh random key of eight letters and digits for one request's DES encryption. */
    public static String createDesKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    public static String getDesKey() {
        return createDesKey();
    }

    /** A fresh random number, so no two requests are the same. */
    public static String createNonce() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    public static String generateNonce() {
        return createNonce();
    }

    public static String getNonce() {
        return createNonce();
    }

    /**
     * base + the plain parameters, then "data" with the encrypted parameters (DES with the
     * request's key, Base64) and "sign", the MD5 of the signed parameters' query string.
     */
    public static String buildUrl(String base, List params, List encryptParams, List signParams,
            String desKey) {
        StringBuilder sb = new StringBuilder(base);
        String query = toQuery(params);
        sb.append(query);
        if (encryptParams != null && !encryptParams.isEmpty()) {
            sb.append(query.length() > 0 ? "&" : "").append("data=")
                    .append(encode(encrypt(toQuery(encryptParams), desKey)));
        }
        if (signParams != null && !signParams.isEmpty()) {
            sb.append("&sign=").append(Md5Util.md5(toQuery(signParams)));
        }
        return sb.toString();
    }

    private static String toQuery(List params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Object item : params) {
            NameValuePair2 pair = (NameValuePair2) item;
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** DES/CBC with the key as key and IV, then Base64. */
    public static String encrypt(String text, String key) {
        return HmyHelper.encryptString(text, key);
    }

    /** The text encrypt gave, or null when it is not such text for this key. */
    public static String decrypt(String text, String key) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"),
                    new IvParameterSpec(keyBytes));
            return new String(cipher.doFinal(Base64Util.decode(text, 0)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** {"error_code":code,"error_msg":message,"content":""}. */
    public static String buildResultJson(int code, String message) {
        return JsonUtils.buildResultString(code, message, null);
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    // ---- input checks ----

    /** The SIM's number, or "" when the device does not give it. */
    public static String getPhoneNumber(Activity activity) {
        try {
            TelephonyManager manager = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager == null ? null : manager.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNumber(String text) {
        return text != null && text.matches("1[0-9]{10}");
    }

    public static boolean isPhoneNumber(String text) {
        return isMobileNumber(text);
    }

    public static boolean isValidPhone(String text) {
        return isMobileNumber(text);
    }

    public static boolean isValidPhoneNumber(String text) {
        return isMobileNumber(text);
    }

    /** One repeated character, or a run of consecutive digits or letters such as "123456". */
    public static boolean isWeakPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return true;
        }
        boolean same = true;
        boolean up = true;
        boolean down = true;
        for (int i = 1; i < password.length(); i++) {
            int step = password.charAt(i) - password.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return same || up || down;
    }

    // ---- the local store ----

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }

    // ---- the login screens ----

    /** Phone login needs a SIM that is ready. */
    public static boolean isPhoneLoginAvailable(Activity activity) {
        TelephonyManager manager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** Before Android 4.0 the input box's own padding needs the drop-down arrow moved in. */
    public static boolean needsArrowMargin(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The user licence, in the SDK's web page screen. */
    public static void showLicense(Activity activity, boolean landscape) {
        showPage(activity, landscape, "/agreement/license.html");
    }

    /** What the user experience plan is, in the SDK's web page screen. */
    public static void showExperiencePlan(Activity activity, boolean landscape) {
        showPage(activity, landscape, "/agreement/experience.html");
    }

    private static void showPage(Activity activity, boolean landscape, String path) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("screen_orientation", landscape);
        intent.putExtra("page_url", SdkConfig.getServerUrl() + path);
        invoke(activity, intent, null);
    }

    /** Without the user's consent to the contract no account is made: the user is told so. */
    public static void handleContractRejected(Context context) {
        ToastUtils.show(context, LoginStrings.get(LoginStrings.StringKey.reg_approve_contract));
    }

    /** The reply of an account request with its JSON, or null without a reply. */
    public static ServerResponse parseResponse(String tag, Activity activity, String text,
            String request) {
        Logger2.debug(tag, "request = ", request, " reply = ", text);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            Logger2.error(tag, "reply is no JSON", e);
        }
        return new ServerResponse(text, json);
    }

    /** Closes a login screen's flow: the layer, when it takes results, hears the cancel. */
    public static class CloseHandler {
        private final Object listener;

        CloseHandler(Object listener) {
            this.listener = listener;
        }

        public void close(Activity activity) {
            if (listener instanceof CertConfig.Callback) {
                ((CertConfig.Callback) listener).onLoginCancel(activity);
            }
        }
    }

    public static CloseHandler closeHandler(Object listener) {
        return new CloseHandler(listener);
    }

    /**
     * Signs the last account in again with its saved cookies, as when the server answered the
     * user's token as expired. Runs the request on the calling thread; true when it succeeded.
     */
    public static boolean relogin(Context context) {
        UserManager.UserEntry user = new UserManager(context, null).getLatestUser();
        if (user == null) {
            return false;
        }
        String qt = UserTokenDbHelper.getInstance(context).getQtByAccount(user.getUsername());
        if (TextUtils.isEmpty(qt)) {
            return false;
        }
        try {
            JSONObject result = new JSONObject(ServerAgent.fetchWithParam(context,
                    ErrorMessages.apiUrl(context, "CommonAccount.loginByQt", "account",
                            user.getUsername(), "qt", qt), null));
            JSONObject data = result.optJSONObject("data");
            if (result.optInt("errno", -1) != 0 || data == null) {
                return false;
            }
            LoginInfo.saveToken(data.optString("access_token", ""));
            LoginInfo.parseQt(data.optString("qt", ""), ";");
            LoginInfo.saveTokens(data.optString("access_token", ""),
                    data.optString("refresh_token", ""));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
