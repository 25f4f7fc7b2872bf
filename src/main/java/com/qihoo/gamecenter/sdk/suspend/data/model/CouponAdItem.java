package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/**
 * One welfare entry of the personal centre's list: its type and key, title, description and
 * picture, and the page its button opens.
 */
public class CouponAdItem {

    private String type;
    private String key;
    private String title;
    private String description;
    private String imageUrl;
    private String actionParam;

    public static CouponAdItem parse(JSONObject json) {
        CouponAdItem item = new CouponAdItem();
        item.type = json.optString("type");
        item.key = json.optString("key");
        item.title = json.optString("title");
        item.description = json.optString("description");
        item.imageUrl = json.optString("image_url");
        item.actionParam = json.optString("action_param");
        return item;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionParam() {
        return actionParam;
    }
}
