package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;

import java.net.URLEncoder;
import java.util.List;

/**
 * Where the screens get their server requests from: the transport they share and the request
 * forms the login server helpers use. Each request blocks; null means no answer.
 */
public class ConfigStore {

    /** A flag of request(url, flags, notifyError): send the session cookie. */
    public static final int FLAG_SESSION = 1;

    private static ConfigStore instance;

    private final Context context;

    private ConfigStore(Context context) {
        this.context = context;
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context.getApplicationContext());
        }
        return instance;
    }

    /** A transport that carries the signed-in user's session. */
    public static HttpTransport getTransport(Context context) {
        HttpTransport transport = new HttpTransport();
        transport.setSession(SdkConfig.getSession());
        return transport;
    }

    /** A GET, or a POST of the text query, as it is, when there is one. */
    public String request(String url, String query) {
        HttpTransport transport = new HttpTransport();
        return query == null ? transport.get(url) : transport.post(url, query);
    }

    /** A GET; a failure is shown as a toast when notifyError is set and the caller is a screen. */
    public String request(String url, int flags, boolean notifyError) {
        HttpTransport transport = NetworkUtil.hasFlag(flags, FLAG_SESSION)
                ? getTransport(context) : new HttpTransport();
        String res = transport.get(url);
        if (res == null && notifyError) {
            ToastUtils.show(context, "网络异常，请稍后重试");
        }
        return res;
    }

    /** A POST of one form field. */
    public String request(String url, String key, String value) {
        return new HttpTransport().post(url, encode(key) + "=" + encode(value));
    }

    /** A GET, with the session cookie when withSession is set. */
    public String request(String url, boolean withSession) {
        return (withSession ? getTransport(context) : new HttpTransport()).get(url);
    }

    /** A POST of the pairs (NetworkUtil.NameValuePair2) to url with query appended. */
    public String request(List params, String url, String query) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Object item : params) {
                NetworkUtil.NameValuePair2 pair = (NetworkUtil.NameValuePair2) item;
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
            }
        }
        String target = TextUtils.isEmpty(query) ? url : url + query;
        return new HttpTransport().post(target, body.toString());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
