package com.zentero.qcoinpay;

import android.content.Context;
import android.text.TextUtils;

import com.zentero.framework.net.RequestParams;
import com.zentero.framework.net.http.HttpRequester;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorCode;
import com.zentero.qcoinpay.common.UrlConfig;

import org.json.JSONObject;

/**
 * Posts a form to the pay server with the session's account and hands the answer to a
 * QcoinBaseResponseHandler.
 */
public class QcoinHttpClient {

    private final Context context;

    public QcoinHttpClient(Context context) {
        this.context = context;
    }

    public void sendRequest(String url, RequestParams params, final QcoinBaseResponseHandler handler) {
        if (!TextUtils.isEmpty(QcoinSession.Account.qid)) {
            params.put("qid", QcoinSession.Account.qid);
            params.put("q", QcoinSession.Account.qCookie);
            params.put("t", QcoinSession.Account.tCookie);
        }
        new HttpRequester().createAction(context, HttpRequester.RequestMethod.POST,
                UrlConfig.resolve(url), params, null,
                new HttpRequester.Callback() {
                    @Override
                    public void onResult(int stateCode, JSONObject json) {
                        if (stateCode == -1) {
                            return;
                        }
                        if (stateCode == 1 && json != null) {
                            handler.onSuccess(null, json);
                        } else {
                            handler.onNetWorkError(stateCode, ErrorMessages.get(stateCode == 3
                                    ? ErrorCode.net_timeout : stateCode == 2 ? ErrorCode.net_io
                                    : stateCode == 4 ? ErrorCode.net_nullpointer : ErrorCode.net_ex));
                        }
                    }
                }, true, RequestConfig.connectTimeout, RequestConfig.readTimeout).execute();
    }
}
