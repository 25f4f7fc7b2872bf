/*
 * Builds requests to a game-center API, fetches them through ServerAgent, decrypts the replies
 * with a per-request DES key, and parses them as JSON. The two sync fetchers, for the bottom-bar
 * user profile and the bulletin popup info, share the same steps: plain appid and nonce
 * parameters, a second parameter list handed to buildUrl with a fresh key, a fetch, a decrypt,
 * then a parse. Both return null when the reply is missing or not valid JSON. The async variants
 * run the sync fetcher on a new thread and post the result through a Handler made on the calling
 * thread. fetchUserInfo only forwards to HttpUtils, and getPicPath reads a path field from a
 * result.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.utils.HttpUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 公告相关的tasks。<br>
 * 全部是静态方法。<br>
 * 所有的返回结果是JsonObject；失败时候为null；异步方法直接通过callback参数的onResult返回。 确保在主线程调用。
 */
public class BulletinTasks {

    /**
     * 编码JSON。
     * 
     * @param obj
     */
    public static String encodeJson(JSONObject obj) {
        return HttpUtils.encodeJson(obj);
    }

    /**
     * 获取底部栏使用的userinfo。
     * 
     * @param context
     */
    public static JSONObject getBottomBarUserInfoSync(Context context) {
        String urlString = "http://api.gamebox.360.cn/10/user/profile?";
        // appid and a fresh nonce go into the first parameter list, so each call sends a different
        // nonce.
        List<NetworkUtil.NameValuePair2> fixedParams = new ArrayList<NetworkUtil.NameValuePair2>();
        String appid = DisplayUtils.getAppId(context);
        String nonce = NetworkUtil.createNonce();
        fixedParams.add(new NetworkUtil.NameValuePair2("appid", appid));
        fixedParams.add(new NetworkUtil.NameValuePair2("nonce", nonce));

        List<NetworkUtil.NameValuePair2> toEnc = new ArrayList<NetworkUtil.NameValuePair2>();
        String accessToken = LoginInfo.getAccessToken();
        // This request also carries the current login access token, lite=1 and the SDK version in
        // the second list.
        toEnc.add(new NetworkUtil.NameValuePair2("access_token", accessToken));
        toEnc.add(new NetworkUtil.NameValuePair2("lite", "1"));
        String sdkver = NetworkUtil.getSdkVersion();
        toEnc.add(new NetworkUtil.NameValuePair2("sdkver", sdkver));

        // The key is used both to build the URL and to decrypt the reply, so the same key must
        // reach fetchWithParam and decrypt.
        String DesKey = NetworkUtil.createDesKey();

        String url = NetworkUtil.buildUrl(urlString,
                fixedParams, toEnc, toEnc, DesKey);

        Logger.debug("BulletinTasks", "getBottomBarUserInfoSync url = ", url);
        Logger.debug("BulletinTasks", "appid=", appid);
        Logger.debug("BulletinTasks", "nonce=", nonce);
        String ret = null;
        ret = ServerAgent.fetchWithParam(context, url, DesKey);

        Logger.debug("BulletinTasks", "getBottomBarUserInfoSync server ret = ",
                ret);

        // A null reply skips decryption; new JSONObject(null) then throws, and the catch below
        // leaves userInfo null.
        if (ret != null) {
            ret = NetworkUtil.decrypt(ret, DesKey);
        }
        JSONObject userInfo = null;
        try {
            // A reply that is not valid JSON is logged and also gives null.
            userInfo = new JSONObject(ret);
        } catch (Throwable t) {
            Logger.error("BulletinTasks", "getBottomBarUserInfoSync parse res error",
                    t.getLocalizedMessage());
        }
        return userInfo;
    }

    public interface ResultCallback {
        public void onResult(JSONObject json);
    }

    public static void getBottomBarUserInfoAsync(final Context context,
            final ResultCallback callback) {
        // callback在主线程执行。
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking network call runs on the worker thread, keeping it off the caller's
                // thread.
                final JSONObject result = getBottomBarUserInfoSync(context);
                // With a null callback the fetch still runs, but its result is dropped.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 获取userinfo。
     * 
     * @param context
     * @param offlineMode
     * @param options
     * @param callback
     */
    public static void fetchUserInfo(final Context context,
            final boolean offlineMode, final String options,
            final ResultCallback callback) {
        // offlineMode and options pass through unchanged, and the result is forwarded as is; a
        // null callback just ignores it.
        HttpUtils.fetchUserInfo(context, offlineMode, options, new HttpUtils.HttpCallback() {

            @Override
            public void onResult(JSONObject jresult) {
                if (callback != null) {
                    callback.onResult(jresult);
                }
            }
        });
    }

    public static JSONObject fetchBulletinInfoSync(Context context) {
        String urlString = "http://api.gamebox.360.cn/10/popup/activity?";

        List<NetworkUtil.NameValuePair2> allParams = new ArrayList<NetworkUtil.NameValuePair2>();
        String appid = DisplayUtils.getAppId(context);
        String nonce = NetworkUtil.createNonce();
        allParams.add(new NetworkUtil.NameValuePair2("appid", appid));
        allParams.add(new NetworkUtil.NameValuePair2("nonce", nonce));

        List<NetworkUtil.NameValuePair2> toEnc = new ArrayList<NetworkUtil.NameValuePair2>();
        // Unlike the user-info request, no access token is sent; match=1 and the SDK version go in
        // the second list.
        toEnc.add(new NetworkUtil.NameValuePair2("match", "1"));
        String sdkver = NetworkUtil.getSdkVersion();
        toEnc.add(new NetworkUtil.NameValuePair2("sdkver", sdkver));
        String DesKey = NetworkUtil.createDesKey();

        String url = NetworkUtil
                .buildUrl(urlString, allParams, toEnc, toEnc, DesKey);

        Logger.debug("BulletinTasks", "appid=", appid);
        Logger.debug("BulletinTasks", "nonce=", nonce);
        Logger.debug("BulletinTasks", "match=1");

        String ret = null;
        ret = ServerAgent.fetchWithParam(context, url, DesKey);

        Logger.debug("BulletinTasks", "server ret = ", ret);

        // This follows the same null handling as the user-info fetch, and the decoded reply is
        // logged for debugging.
        if (ret != null) {
            ret = NetworkUtil.decrypt(ret, DesKey);
            Logger.debug("BulletinTasks", "decoded server ret = ", ret);
        }

        JSONObject resultObj;

        try {
            // A null or unparsable reply returns null at once from the catch.
            resultObj = new JSONObject(ret);
        } catch (Throwable e) {
            Logger.error("BulletinTasks", "fetchBulletinInfo parse error",
                    e.getLocalizedMessage());
            return null;
        }

        return resultObj;
    }

    public static void fetchBulletinInfoAsync(final Context context,
            final ResultCallback callback) {
        // callback在主线程执行。
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = fetchBulletinInfoSync(context);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        }).start();
    }

    /** The local picture a download answered with, or null. */
    public static String getPicPath(JSONObject result) {
        // The null fallback makes a missing "path" key give null. For example,
        // {"path":"/sdcard/a.png"} gives "/sdcard/a.png", {} gives null, and a null result also
        // gives null.
        return result == null ? null : result.optString("path", null);
    }

}
