package com.zentero.framework.net;

import android.content.Context;

import com.zentero.framework.net.http.HttpRequester.RequestAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay library's running requests by screen, so a screen can cancel its own: a cancelled
 * request answers -1.
 */
public class HttpManager {

    private static final Map<Context, List<RequestAction>> running = new HashMap<Context, List<RequestAction>>();

    public static synchronized void add(Context context, RequestAction action) {
        List<RequestAction> list = running.get(context);
        if (list == null) {
            list = new ArrayList<RequestAction>();
            running.put(context, list);
        }
        list.add(action);
    }

    public static synchronized void remove(Context context, RequestAction action) {
        List<RequestAction> list = running.get(context);
        if (list != null) {
            list.remove(action);
            if (list.isEmpty()) {
                running.remove(context);
            }
        }
    }

    public static synchronized void cancelRequests(Context context) {
        List<RequestAction> list = running.remove(context);
        if (list != null) {
            for (RequestAction action : list) {
                action.cancel();
            }
        }
    }
}
