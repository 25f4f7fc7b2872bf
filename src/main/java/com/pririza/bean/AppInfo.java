/*
 * Holds the basic app fields read from a server JSON object. parseJson uses the opt getters, so a
 * missing key leaves an empty string or zero instead of throwing, and subclasses call it first
 * before reading their own keys.
 */
package com.pririza.bean;

import android.text.TextUtils;

import com.pririza.util.UpdateLog;

import org.json.JSONObject;

public class AppInfo {
    public String downUrl;

    public String apkId;
    public long size;
    /**
     * Md5 value of the apk from server.
     */
    public String apkMd5;
    public String logoUrl;
    public long id;
    /**
     * App name from server.
     */
    public String appName;
    
    {
        // Keeps appName non-null before parseJson has run.
        appName = "";
    }


    public boolean parseJson(JSONObject appJson) {
        downUrl = appJson.optString("down_url");
        // "down_url" wins, and "download_url" is read only when the first key is missing or empty.
        if (TextUtils.isEmpty(downUrl)) {
            downUrl = appJson.optString("download_url");
        }
        logoUrl = appJson.optString("logo_url");
        apkMd5 = appJson.optString("apk_md5");
        size = appJson.optLong("size");
        apkId = appJson.optString("apkid");
        id = appJson.optLong("id");
        appName = appJson.optString("name");
        return true;
    }
    
    public String getUniqueKey() {
        UpdateLog.setTracing(false);
        return null;
    }
}
