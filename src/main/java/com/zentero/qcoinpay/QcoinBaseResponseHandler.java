package com.zentero.qcoinpay;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The answer of a request to the pay server: result_code "0000" is success, any other code a
 * failure with its err_show_type and result_msg; a request that got no answer is a network error.
 */
public abstract class QcoinBaseResponseHandler {

    public void onSuccess(Header[] headers, Object response) {
        JSONObject json = (JSONObject) response;
        String code = json.optString("result_code");
        if ("0000".equals(code)) {
            onSuccessed(json);
        } else {
            onFailed(code, json.optString("err_show_type"), json.optString("result_msg"));
        }
    }

    public void onSuccessed(JSONObject response) {
    }

    public void onFailed(String code, String showType, String message) {
    }

    public void onNetWorkError(int code, String message) {
    }
}
