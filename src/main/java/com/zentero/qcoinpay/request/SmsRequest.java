package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.net.http.HttpRequester.Callback;
import com.zentero.framework.net.http.HttpRequester.RequestAction;
import com.zentero.qcoinpay.common.UrlConfig;

import java.util.LinkedHashMap;

/**
 * Asks the pay server to send an SMS code to the account's bound mobile.
 */
public class SmsRequest extends BaseRequest {

    public enum SmsType {
        reset_qcoin_paypwd
    }

    public SmsRequest(Context context, Callback callback) {
        super(context, callback);
    }

    public RequestAction requestCode(String accountId, SmsType type, String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("account_id", accountId);
        params.put("sms_type", type.name());
        return create(UrlConfig.smsUrl, params, token, secKey);
    }
}
