package com.qihoo.gamecenter.sdk.suspend.config;

import org.json.JSONObject;

/**
 * The server's word on the floating icon for this game: whether it shows, and whether the icon
 * carries a red point.
 */
public class SuspendInfo {

    public boolean enabled;
    public boolean redPoint;

    public static SuspendInfo parse(JSONObject json) {
        SuspendInfo info = new SuspendInfo();
        info.enabled = json.optBoolean("enable");
        info.redPoint = json.optBoolean("red_point");
        return info;
    }
}
