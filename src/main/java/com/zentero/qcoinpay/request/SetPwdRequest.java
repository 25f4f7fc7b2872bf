package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.net.http.HttpRequester.Callback;
import com.zentero.framework.net.http.HttpRequester.RequestAction;
import com.zentero.qcoinpay.common.UrlConfig;

import java.util.LinkedHashMap;

/**
 * Sets the Q-coin pay password's security question and answer, confirmed by an SMS code.
 */
public class SetPwdRequest extends BaseRequest {

    /** The security questions; a question's id is its position from 1. */
    public static final String[] QUESTIONS = new String[] { "您母亲的姓名是？", "您父亲的姓名是？",
            "您的出生地是？", "您小学的校名是？", "您最喜欢的颜色是？" };

    public SetPwdRequest(Context context, Callback callback) {
        super(context, callback);
    }

    public RequestAction setPwd(String mobile, String smsCode, String questionId, String answer,
            String token, String secKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", mobile);
        params.put("reset_smscode", smsCode);
        params.put("reset_question", questionId);
        params.put("reset_answer", answer);
        return create(UrlConfig.setPwdUrl, params, token, secKey);
    }
}
