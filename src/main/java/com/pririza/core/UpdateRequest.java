package com.pririza.core;

import com.pririza.bean.UpdateInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One check: its address, its kind, and the update records the server answered.
 */
public class UpdateRequest {
    /**
     * Built by UpdateChecker when empty.
     */
    public String url;
    /**
     * The kind of check, sent with it.
     */
    public int type;
    /**
     * The tip's title from the server.
     */
    public String title;
    public final List<UpdateInfo> infos = new ArrayList<UpdateInfo>();

    /**
     * Reads {"title": ..., "data": [record, ...]}; a reply without "data" is not an update reply.
     */
    public void parseJson(JSONObject json) throws JSONException {
        JSONArray data = json.getJSONArray("data");
        title = json.optString("title");
        infos.clear();
        for (int i = 0; i < data.length(); i++) {
            UpdateInfo info = new UpdateInfo();
            info.parseJson(data.getJSONObject(i));
            infos.add(info);
        }
    }
}
