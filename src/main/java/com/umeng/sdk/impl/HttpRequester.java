package com.umeng.sdk.impl;

import android.net.Uri;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts form parameters and hands the JSON reply on; ConfigMap's "server" replaces the address's host. */
public class HttpRequester {
    public static void request(String url, final Map<String, Object> params, RequestQueue queue,
                               final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        Object server = ConfigMap.getConfig().get("server");
        if (server != null) {
            url = server + Uri.parse(url).getPath();
        }
        queue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    listener.onResponse(new JSONObject(response));
                } catch (JSONException e) {
                    errorListener.onErrorResponse(new ParseError(e));
                }
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> form = new HashMap<>();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        form.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                return form;
            }
        });
    }
}
