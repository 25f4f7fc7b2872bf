package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.MD5;
import com.zentero.framework.net.http.HttpRequester.Callback;
import com.zentero.framework.net.http.HttpRequester.RequestAction;
import com.zentero.qcoinpay.common.UrlConfig;

import java.util.LinkedHashMap;

/**
 * Pays an order with the account's Q-coin balance and its pay password.
 */
public class PayRequest extends BaseRequest {

    public PayRequest(Context context, Callback callback) {
        super(context, callback);
    }

    public RequestAction pay(String password, String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("reset_paypass_md5", MD5.getMD5(password));
        return create(UrlConfig.payUrl, params, token, secKey);
    }

    /** As pay, asking the server to sign its answer as well. */
    public RequestAction payWithSign(String password, String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("reset_paypass_md5", MD5.getMD5(password));
        params.put("addition_sign", "Y");
        return create(UrlConfig.payUrl, params, token, secKey);
    }
}
