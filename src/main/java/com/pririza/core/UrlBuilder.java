package com.pririza.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.pririza.util.ConfigUtil;
import com.pririza.util.http.HttpClient;

/**
 * Addresses on the update server named by ConfigUtil.updateServer.
 */
public class UrlBuilder {

    /**
     * Tells the server that a check of this app starts.
     */
    public static void reportStart(Context ctx, int code) {
        if (!TextUtils.isEmpty(ConfigUtil.updateServer)) {
            new HttpClient(false).get(ConfigUtil.updateServer + "/update/report?code=" + code
                    + "&pkg=" + Uri.encode(ctx.getPackageName()));
        }
    }

    /**
     * The check of this app at its installed version code; null while no server is set.
     */
    public static String buildUrl(Context ctx, int type) {
        if (TextUtils.isEmpty(ConfigUtil.updateServer)) {
            return null;
        }
        int versionCode = 0;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: any release is newer
        }
        return ConfigUtil.updateServer + "/update/check?pkg=" + Uri.encode(ctx.getPackageName())
                + "&version_code=" + versionCode + "&type=" + type;
    }
}
