package com.qihoo.gamecenter.sdk.support.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The support part's settings from the server: the addresses of the forum, customer service and
 * message pages, the quit dialog's content, and how often system messages are asked for.
 * check() asks GET {server}/10/sdk/config?appkey=..., answered with {"errno":0,"data":{...}}.
 */
public class FeatureChecker {

    private static JSONObject config = new JSONObject();
    private static String pageUrl = "";
    private static String imagePath = "";
    private static boolean getAdsSuccess = false;

    /**
     * Fetches the settings in the background; the quit dialog's image is downloaded with them.
     */
    public static void check(Activity activity) {
        final String appKey = DisplayUtils.getAppKey(activity);
        final File imageFile = new File(activity.getFilesDir(), "quit_image");
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new URL(SdkConfig.getServerUrl() + "/10/sdk/config?appkey="
                            + URLEncoder.encode(appKey, "UTF-8")).openStream();
                    JSONObject answer = new JSONObject(IoUtils.readStream(in, "UTF-8"));
                    if (answer.optInt("errno", -1) == 0 && answer.optJSONObject("data") != null) {
                        config = answer.getJSONObject("data");
                        getAdsSuccess = download(getImageUrl(), imageFile);
                    }
                } catch (Exception e) {
                    Logger.error("FeatureChecker", "check failed: ", e);
                } finally {
                    IoUtils.closeQuietly(in);
                }
            }
        }).start();
    }

    private static boolean download(String url, File file) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(SdkConfig.resolveUrl(url)).openStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            imagePath = file.getPath();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /** The page the bulletin fetch names, shown for the message and web page codes. */
    public static void update(String url) {
        pageUrl = url == null ? "" : url;
    }

    public static String getPageUrl(Context context) {
        return TextUtils.isEmpty(pageUrl) ? config.optString("page_url", "") : pageUrl;
    }

    public static String getBbsUrl(Context context) {
        return config.optString("bbs_url", "");
    }

    public static String getForumUrl(Context context) {
        return config.optString("bbs_url", "");
    }

    public static String getKefuUrl(Context context) {
        return config.optString("service_url", "");
    }

    public static String getServiceUrl() {
        return config.optString("service_url", "");
    }

    public static boolean isCustomerServiceEnabled(Context context) {
        return !TextUtils.isEmpty(getServiceUrl());
    }

    /** The server's "extra" settings as JSON text, handed to plug-ins. */
    public static String getExtraConfig(Context context) {
        JSONObject extra = config.optJSONObject("extra");
        return extra == null ? "" : extra.toString();
    }

    /** URL scheme to the package of the app that opens it. */
    public static HashMap<String, String> getSchemePackages(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject schemes = config.optJSONObject("schemes");
        if (schemes != null) {
            Iterator<String> keys = schemes.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, schemes.optString(key));
            }
        }
        return map;
    }

    public static boolean isSystemMessageEnabled(Context context) {
        return config.optBoolean("sysmsg_enabled", true);
    }

    public static long getMinQueryInterval(Context context) {
        return config.optLong("sysmsg_min_interval", 30000L);
    }

    public static long getMaxQueryInterval(Context context) {
        return config.optLong("sysmsg_max_interval", 90000L);
    }

    // ---- the quit dialog ----

    private static String quit(String name) {
        JSONObject quit = config.optJSONObject("quit");
        return quit == null ? "" : quit.optString(name, "");
    }

    /** "default", "activity", "bbs", "notice", "share" or "wukong". */
    public static String getQuitContentType() {
        String type = quit("content_type");
        return TextUtils.isEmpty(type) ? "default" : type;
    }

    public static String getQuitUrl() {
        return quit("url");
    }

    public static String getButtonText() {
        return quit("button_text");
    }

    public static String getButtonJumpUrl() {
        return quit("button_jump_url");
    }

    public static String getImageUrl() {
        return quit("image_url");
    }

    public static String getImageJumpUrl() {
        return quit("image_jump_url");
    }

    /** Where the downloaded image is kept; "" while there is none. */
    public static String getImagePath() {
        return imagePath;
    }

    public static boolean isGetAdsSuccess() {
        return getAdsSuccess;
    }

    public static void setGetAdsSuccess(boolean success) {
        getAdsSuccess = success;
    }

    /** The user quit while the dialog showed the server's content. */
    public static void onAdsQuit(Activity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", getQuitContentType());
        ActionReporter.report(activity, "360sdk_quit_ads_quit", params);
    }

    /** The loan page that bulletins name "http://__loan". */
    public static String getLoanUrl() {
        return config.optString("loan_url", "");
    }
}
