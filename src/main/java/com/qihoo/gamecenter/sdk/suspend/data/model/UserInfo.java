package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/**
 * The signed-in user as the personal centre shows them: name, avatar and membership links.
 */
public class UserInfo {

    private String userId;
    private String nickname;
    private String avatarUrl;
    private String vipCenterUrl;
    private String memberUrl;
    private String memberIconUrl;
    private String paidMemberUrl;
    private String paidMemberIconUrl;

    public static UserInfo parse(JSONObject json) {
        UserInfo info = new UserInfo();
        info.userId = json.optString("user_id");
        info.nickname = json.optString("nickname");
        info.avatarUrl = json.optString("avatar_url");
        info.vipCenterUrl = json.optString("vip_center_url");
        info.memberUrl = json.optString("member_url");
        info.memberIconUrl = json.optString("member_icon_url");
        info.paidMemberUrl = json.optString("paid_member_url");
        info.paidMemberIconUrl = json.optString("paid_member_icon_url");
        return info;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getVipCenterUrl() {
        return vipCenterUrl;
    }

    public String getMemberUrl() {
        return memberUrl;
    }

    public String getMemberIconUrl() {
        return memberIconUrl;
    }

    public String getPaidMemberUrl() {
        return paidMemberUrl;
    }

    public String getPaidMemberIconUrl() {
        return paidMemberIconUrl;
    }
}
