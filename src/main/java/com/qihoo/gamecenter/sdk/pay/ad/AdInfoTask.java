/*
 * Requests ad JSON for a payment amount with an HTTP GET in the background, then passes the raw
 * response string to a registered callback on the main thread.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.hook.DebugLog;

public class AdInfoTask extends BaseHttpTask {
    private String url = "https://popup.example/9/popup/pay";
    private Context context;

    public AdInfoTask(Context context, Intent intent) {
        super(context, intent);
        this.context = context;
    }

    private String fetchAdInfo(String... params) {
        String rmb = params[0];
        // Appends to the url field. Each instance runs once, as AsyncTask allows, so the query is
        // added only a single time.
        url += "?appkey=" + DisplayUtils.getAppKey(context) + "&rmb=" + rmb;
        DebugLog.log("devlog", "get adinfo url:" + url);
        return httpClient.get(url);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchAdInfo(params);
    }

    public interface Callback {
        void onAdInfoReceived(String jsonString);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(String jsonString) {
        super.onPostExecute(jsonString);
        // The callback has to be set before execute; the response is passed on as is, even when it
        // is null.
        if (callback != null) {
            callback.onAdInfoReceived(jsonString);
        }
    }
}
