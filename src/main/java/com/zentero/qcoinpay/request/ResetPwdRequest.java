package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.net.http.HttpRequester.Callback;
import com.zentero.framework.net.http.HttpRequester.RequestAction;
import com.zentero.qcoinpay.common.UrlConfig;

import java.util.LinkedHashMap;

/**
 * Opens a reset of the Q-coin pay password with an SMS code; the next payment of the order sets
 * the new password.
 */
public class ResetPwdRequest extends BaseRequest {

    public ResetPwdRequest(Context context, Callback callback) {
        super(context, callback);
    }

    public RequestAction resetPwd(String accountId, String smsCode, String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("account_id", accountId);
        params.put("reset_smscode", smsCode);
        return create(UrlConfig.resetPwdUrl, params, token, secKey);
    }

    /** As resetPwd, for an account with no bound mobile: the code went to this number. */
    public RequestAction resetPwdWithMobile(String mobile, String smsCode, String accountId,
            String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", mobile);
        params.put("account_id", accountId);
        params.put("reset_smscode", smsCode);
        return create(UrlConfig.resetPwdUrl, params, token, secKey);
    }
}
