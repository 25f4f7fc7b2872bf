package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The personal centre's data in one server reply: the user (none when signed out), the six grid
 * cells, the welfare list, the background skin per orientation and the friends' package. A code
 * other than 0 is a failed load.
 */
public class PersonalInfo {

    private int code = -1;
    private UserInfo userInfo;
    private final ArrayList<GridItemInfo> gridItems = new ArrayList<GridItemInfo>();
    private final ArrayList<CouponAdItem> items = new ArrayList<CouponAdItem>();
    private String landscapeSkinUrl;
    private String portraitSkinUrl;
    private String friendPackageName;

    public static PersonalInfo parse(JSONObject json) {
        PersonalInfo info = new PersonalInfo();
        info.code = json.optInt("errno", -1);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return info;
        }
        JSONObject user = data.optJSONObject("user");
        info.userInfo = user == null ? null : UserInfo.parse(user);
        JSONArray grid = data.optJSONArray("grid");
        for (int i = 0; grid != null && i < grid.length(); i++) {
            info.gridItems.add(GridItemInfo.parse(grid.optJSONObject(i)));
        }
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            info.items.add(CouponAdItem.parse(list.optJSONObject(i)));
        }
        info.landscapeSkinUrl = data.optString("skin_landscape");
        info.portraitSkinUrl = data.optString("skin_portrait");
        info.friendPackageName = data.optString("friend_package");
        return info;
    }

    /** The title of a grid cell whose entry gives none. */
    public static String getDefaultTitle(String type) {
        if ("float_wallet".equalsIgnoreCase(type)) {
            return "钱包";
        } else if ("float_msg".equalsIgnoreCase(type)) {
            return "消息";
        } else if ("friend".equalsIgnoreCase(type)) {
            return "好友";
        } else if ("service".equalsIgnoreCase(type)) {
            return "贴心客服";
        } else if ("float_shop".equalsIgnoreCase(type)) {
            return "金币商城";
        } else if ("bbs".equalsIgnoreCase(type)) {
            return "游戏论坛";
        }
        return "";
    }

    /** The skin id of a grid cell's icon until its own picture is loaded. */
    public static int getDefaultIcon(String type) {
        if ("float_wallet".equalsIgnoreCase(type)) {
            return 67108981;
        } else if ("float_msg".equalsIgnoreCase(type)) {
            return 67108957;
        } else if ("friend".equalsIgnoreCase(type)) {
            return 67108991;
        } else if ("service".equalsIgnoreCase(type)) {
            return 67108935;
        } else if ("float_shop".equalsIgnoreCase(type)) {
            return 67108960;
        } else if ("bbs".equalsIgnoreCase(type)) {
            return 67108937;
        }
        return 67108942;
    }

    public int getCode() {
        return code;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ArrayList<GridItemInfo> getGridItems() {
        return gridItems;
    }

    public ArrayList<CouponAdItem> getItems() {
        return items;
    }

    public String getLandscapeSkinUrl() {
        return landscapeSkinUrl;
    }

    public String getPortraitSkinUrl() {
        return portraitSkinUrl;
    }

    public String getFriendPackageName() {
        return friendPackageName;
    }
}
