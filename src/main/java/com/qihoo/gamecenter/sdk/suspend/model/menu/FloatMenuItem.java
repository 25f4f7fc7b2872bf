package com.qihoo.gamecenter.sdk.suspend.model.menu;

import org.json.JSONObject;

/**
 * One entry of the floating icon's menu as the server gives it: its type (what a tap does), its
 * title and icon, and where it leads (a page url, or a package and activity started with params).
 */
public class FloatMenuItem {

    private String itemId;
    private String type;
    private String title;
    private String iconUrl;
    private String url;
    private String params;
    private String packageName;
    private String componentPackage;
    private String activityName;
    private String localName;
    private boolean redPoint;

    public static FloatMenuItem parse(JSONObject json) {
        FloatMenuItem item = new FloatMenuItem();
        item.itemId = json.optString("id");
        item.type = json.optString("type");
        item.title = json.optString("title");
        item.iconUrl = json.optString("icon_url");
        item.url = json.optString("url");
        item.params = json.optString("params");
        item.packageName = json.optString("package_name");
        item.componentPackage = json.optString("component_package");
        item.activityName = json.optString("activity_name");
        item.localName = json.optString("local_name");
        item.redPoint = json.optBoolean("red_point");
        return item;
    }

    public String getItemId() {
        return itemId;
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

    public String getParams() {
        return params;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getComponentPackage() {
        return componentPackage;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getLocalName() {
        return localName;
    }

    public boolean hasRedPoint() {
        return redPoint;
    }
}
