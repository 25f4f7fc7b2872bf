package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.http.HttpRequester;
import com.zentero.framework.net.http.HttpRequester.Callback;
import com.zentero.framework.net.http.HttpRequester.RequestAction;
import com.zentero.qcoinpay.RequestConfig;
import com.zentero.qcoinpay.common.UrlConfig;
import com.zentero.qcoinpay.utils.PPUtils;

import java.util.LinkedHashMap;

/**
 * A signed request for one order: the order token and a time stamp, the secret fields and the
 * device's details encrypted with the order key, and an MD5 signature of the sorted fields.
 */
abstract class BaseRequest {

    protected final Context context;
    private final Callback callback;

    BaseRequest(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected RequestAction create(String url, LinkedHashMap<String, String> params, String token,
            String secKey) {
        params.put("token", token);
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        try {
            params.put("secure_url_paras", PPUtils.getSecureString(context, params, secKey));
        } catch (Exception e) {
            LogUtil.error("BaseRequest", "Exception", e);
        }
        params.put("sign", PPUtils.signParams(params, secKey));
        return new HttpRequester().createAction(context, HttpRequester.RequestMethod.POST,
                UrlConfig.resolve(url), params, null, callback, true, RequestConfig.connectTimeout,
                RequestConfig.readTimeout);
    }
}
