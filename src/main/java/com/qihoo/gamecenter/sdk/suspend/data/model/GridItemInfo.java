package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/**
 * One cell of the personal centre's grid: its type, title and icon, and the page or screen it
 * opens.
 */
public class GridItemInfo {

    private String type;
    private String title;
    private String iconUrl;
    private String url;
    private String appName;
    private String sms;
    private String packageName;
    private String activityName;

    public static GridItemInfo parse(JSONObject json) {
        GridItemInfo info = new GridItemInfo();
        info.type = json.optString("type");
        info.title = json.optString("title");
        info.iconUrl = json.optString("icon_url");
        info.url = json.optString("url");
        info.appName = json.optString("app_name");
        info.sms = json.optString("sms");
        info.packageName = json.optString("package_name");
        info.activityName = json.optString("activity_name");
        return info;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getAppName() {
        return appName;
    }

    public String getSms() {
        return sms;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }
}
