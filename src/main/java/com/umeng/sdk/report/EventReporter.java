package com.umeng.sdk.report;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.sdk.impl.HttpRequester;
import com.umeng.sdk.impl.Logger;
import com.umeng.sdk.impl.RequestQueueProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Sends events, each a key and a JSON value with the device's uuid, to the event server. */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();
    private static String serverUrl;
    private String uuid;

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public void init(Context context, String uuid) {
        this.uuid = uuid;
    }

    public void report(String key, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("key", key);
        params.put("value", value);
        HttpRequester.request(serverUrl, params, RequestQueueProvider.getQueue(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("report fail: " + error);
            }
        });
    }
}
