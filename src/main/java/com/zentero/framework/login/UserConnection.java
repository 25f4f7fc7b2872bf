package com.zentero.framework.login;

import android.content.Context;

import com.zentero.framework.net.http.HttpRequester;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Requests to the account server: send a code to a mobile number, and bind that number to the
 * signed-in account with the code. Answers {"errno":0} on success, else errno and errmsg; a bind
 * may hand back renewed Q and T cookies under "data".
 */
public class UserConnection {

    public static final String SEND_SMS_URL = "https://login.zentero.example/uc/sms/send";
    public static final String BIND_PHONE_URL = "https://login.zentero.example/uc/phone/bind";

    private final Context context;

    public interface ResultCallBack {
        void onSucess();

        void onError(int errorCode, String errorMsg);
    }

    public UserConnection(Context context) {
        this.context = context;
    }

    public void sendSmsCode(String mobile, ResultCallBack callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", mobile);
        post(SEND_SMS_URL, params, null, callback);
    }

    public void bindPhone(String mobile, LoginInfo info, String code, ResultCallBack callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("qid", info.qid);
        params.put("q", info.qCookie);
        params.put("t", info.tCookie);
        post(BIND_PHONE_URL, params, info, callback);
    }

    private void post(String url, LinkedHashMap<String, String> params, final LoginInfo info,
            final ResultCallBack callback) {
        new HttpRequester().createAction(context, HttpRequester.RequestMethod.POST, url, params, null,
                new HttpRequester.Callback() {
                    @Override
                    public void onResult(int stateCode, JSONObject json) {
                        if (stateCode == -1) {
                            return;
                        }
                        if (stateCode != 1 || json == null) {
                            callback.onError(stateCode, null);
                            return;
                        }
                        int errno = json.optInt("errno", -1);
                        if (errno != 0) {
                            callback.onError(errno, json.optString("errmsg"));
                            return;
                        }
                        JSONObject data = json.optJSONObject("data");
                        if (info != null && data != null) {
                            info.qCookie = data.optString("q", info.qCookie);
                            info.tCookie = data.optString("t", info.tCookie);
                        }
                        callback.onSucess();
                    }
                }, true, 20000, 20000).execute();
    }
}
