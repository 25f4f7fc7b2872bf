package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The SDK's settings and the signed-in user's account as the screens read them: the game's keys,
 * the server address, cookies, the bound phone and display switches. The user's ids and tokens
 * are kept by LoginInfo.
 */
public class SdkConfig {

    /** Answer of queryBindInfo. */
    public interface BindInfoCallback {
        void onSuccess(String response);

        void onFailure();
    }

    private static final String DEFAULT_SERVER_URL = "https://api.example";

    private static Context context = null;
    /** Where the SDK's requests go; null for the addresses written in the code. */
    private static String serverUrl = null;
    private static String[] cookies = null;
    private static String boundPhone = null;
    private static String bindInfo = null;
    private static boolean needRefresh = true;
    private static boolean pluginReady = false;
    private static boolean active = false;

    public static void init(Context activity) {
        context = activity.getApplicationContext();
        active = true;
    }

    public static void init() {
        needRefresh = true;
    }

    // ---- the server address ----

    /**
     * Points every request of the SDK at one server, such as a stand-in on this machine; null
     * gives back the addresses written in the code.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl == null ? DEFAULT_SERVER_URL : serverUrl;
    }

    /**
     * The address a request is sent to: a written address keeps its path and query, and gets the
     * set server's scheme, host and port.
     */
    public static String resolveUrl(String url) {
        if (serverUrl == null || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int path = url.indexOf('/', start + 3);
        return serverUrl + (path < 0 ? "" : url.substring(path));
    }

    public static String getSignQueryUrl() {
        return getServerUrl() + "/alipay/sign/query";
    }

    public static String getQueryParam() {
        return LoginInfo.getAccessToken();
    }

    // ---- the game ----

    public static String getAppKey() {
        return context == null ? "" : DisplayUtils.getAppKey(context);
    }

    public static String getAppId() {
        return context == null ? "" : DisplayUtils.getAppId(context);
    }

    public static String getChannel() {
        return context == null ? "" : DisplayUtils.getChannel(context);
    }

    /** The SDK version, appkey and channel as JSON, for plug-ins and web pages. */
    public static String getSdkInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("sdk_version", SDKVersion.SDK_NEW_VERSION_NAME);
            json.put("sdk_version_code", SDKVersion.SDK_NEW_VERSION_CODE);
            json.put("appkey", getAppKey());
            json.put("channel", getChannel());
        } catch (Exception e) {
        }
        return json.toString();
    }

    public static String getSdkParam() {
        return getSdkInfo();
    }

    public static String getRepDeviceId() {
        return context == null ? "" : DisplayUtils.getDeviceKey(context);
    }

    /** The device as JSON: model, Android version and device key. */
    public static String getDeviceData() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("device_id", getRepDeviceId());
        } catch (Exception e) {
        }
        return json.toString();
    }

    public static String getDeviceActiveData() {
        return getDeviceData();
    }

    public static boolean isPartnerBuild() {
        return false;
    }

    public static boolean useChannelParam() {
        return false;
    }

    public static boolean needAppendParam() {
        return false;
    }

    public static boolean isQihooCoinHidden() {
        return false;
    }

    public static boolean isBalanceHidden() {
        return false;
    }

    public static boolean isPhoneBindingHidden() {
        return false;
    }

    public static boolean isWalletTitleEnabled() {
        return false;
    }

    public static void setPluginReady(boolean ready) {
        pluginReady = ready;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /** Set up by Matrix2.setActivity and not shut down since. */
    public static boolean isActive() {
        return active;
    }

    // ---- the user ----

    public static boolean isLoginCalled() {
        return LoginInfo.isLoginCalled();
    }

    public static boolean isLoggedIn() {
        return LoginInfo.isLoggedIn();
    }

    public static String getQid() {
        return LoginInfo.getQid();
    }

    public static String getUserId() {
        return LoginInfo.getQid();
    }

    public static String getQihooUserId() {
        return LoginInfo.getQid();
    }

    public static String getAccountId() {
        return LoginInfo.getQid();
    }

    public static String getLoginQid() {
        return LoginInfo.getQid();
    }

    public static String getCurrent() {
        return LoginInfo.getQid();
    }

    public static String getAccessToken() {
        return LoginInfo.getAccessToken();
    }

    public static String getToken() {
        return LoginInfo.getToken();
    }

    public static String getLoginToken() {
        return LoginInfo.getToken();
    }

    public static String getQt() {
        return LoginInfo.getQt();
    }

    public static String getSession() {
        return LoginInfo.getQt();
    }

    public static String getAccount() {
        return LoginInfo.getUsername();
    }

    public static String getAccountName() {
        return LoginInfo.getUsername();
    }

    public static String getUserName() {
        return LoginInfo.getUsername();
    }

    public static void setUserName(String name) {
        LoginInfo.saveUsername(name);
    }

    /** The Q and T cookies, each with its "Q="/"T=" prefix. */
    public static String[] getTokens() {
        return LoginInfo.getQihooToken();
    }

    public static String[] getAccountKeys() {
        return LoginInfo.getQihooToken();
    }

    public static String[] getBindArgs() {
        return LoginInfo.getQihooToken();
    }

    /** The cookies a plug-in handed over, else the user's Q and T cookies. */
    public static String[] getCookies() {
        return cookies != null ? cookies : LoginInfo.getQihooToken();
    }

    public static void saveCookies(String[] values) {
        cookies = values;
        if (values != null) {
            LoginInfo.parseQt(TextUtils.join(";", values), ";");
        }
    }

    public static void saveCookie(String value) {
        saveCookies(value == null ? null : value.split(";"));
    }

    public static void clearData() {
        cookies = null;
        boundPhone = null;
        bindInfo = null;
        needRefresh = true;
        LoginInfo.clear();
    }

    // ---- the bound phone ----

    public static String getBoundPhone() {
        return boundPhone;
    }

    public static boolean isPhoneBound() {
        return !TextUtils.isEmpty(boundPhone);
    }

    public static void savePhoneNumber(String phone) {
        boundPhone = phone;
    }

    public static void setBindPhone(String phone) {
        boundPhone = phone;
    }

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    /**
     * Asks the server which phone the user bound: GET {server}/user/bindinfo?token=..., answered
     * with {"errno":0,"data":{"mobile":..}}. The answer is kept for refresh().
     */
    public static void queryBindInfo(Context ctx, final String token, final BindInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    connection = (HttpURLConnection) new URL(getServerUrl()
                            + "/user/bindinfo?token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8"))
                            .openConnection();
                    in = connection.getInputStream();
                    response = IoUtils.readStream(in, "UTF-8");
                } catch (Exception e) {
                } finally {
                    if (in != null) {
                        IoUtils.closeQuietly(in);
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String answer = response;
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            callback.onFailure();
                        } else {
                            bindInfo = answer;
                            callback.onSuccess(answer);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Takes the bound phone from the last bind info the server gave.
     */
    public static void refresh() {
        if (bindInfo == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(bindInfo).optJSONObject("data");
            boundPhone = data == null ? null : data.optString("mobile", null);
            needRefresh = false;
        } catch (Exception e) {
        }
    }

    public static void refreshUserInfo() {
        refresh();
    }

    /** Forgets the bind info, so the next screen asks the server again. */
    public static void reset() {
        bindInfo = null;
        needRefresh = true;
    }
}
