package com.qihoo.gamecenter.sdk.support.systemmessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One system message as the message server sends it:
 * {"id","title","content","time","detail_url","readed","extra":{"share_id","slot"}}.
 */
public class SystemMessage {
    public String id;
    public String title;
    public String content;
    public String time;
    public String detailUrl;
    public boolean readed;
    /** The message the list opens expanded when this one's banner is clicked. */
    public String expandMsg;
    private JSONObject extra;

    public static SystemMessage parse(JSONObject json) {
        SystemMessage msg = new SystemMessage();
        msg.id = json.optString("id", "");
        msg.title = json.optString("title", "");
        msg.content = json.optString("content", "");
        msg.time = json.optString("time", "");
        msg.detailUrl = json.optString("detail_url", "");
        msg.readed = json.optBoolean("readed", false);
        msg.expandMsg = msg.id;
        msg.extra = json.optJSONObject("extra");
        return msg;
    }

    /** The messages of a "list" array; an absent array gives an empty list. */
    public static List parseList(JSONArray array) {
        List list = new ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(parse(item));
            }
        }
        return list;
    }

    public String getExtra(String key) {
        return extra == null ? "" : extra.optString(key, "");
    }
}
