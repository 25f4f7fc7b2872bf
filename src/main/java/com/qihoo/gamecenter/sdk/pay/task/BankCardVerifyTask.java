package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;

import org.json.JSONObject;

/**
 * Checks a card number (with its CVV2) for a card order; execute(card no, cvv2, order's card
 * no). The answer names the card's bank and what the bank asks for.
 */
public class BankCardVerifyTask extends PayHttpTask<BankCardVerifyTask.VerifyResult> {

    public BankCardVerifyTask(Context context, CallbackRegistry.HttpCallback<VerifyResult> callback) {
        super(context, callback, "/pay/card/verify", "card_no", "cvv2", "order_card_no");
    }

    @Override
    protected VerifyResult parse(JSONObject data) {
        return new VerifyResult(data);
    }

    public static class VerifyResult extends JsonResult {
        public VerifyResult(JSONObject data) {
            super(data);
        }

        public int getErrCode() {
            return data.optInt("error_code");
        }

        public String getErrMsg() {
            return text("error_msg");
        }

        public BoundBankCard getBankCard() {
            JSONObject card = data.optJSONObject("card");
            return card == null ? null : new BoundBankCard(card);
        }
    }
}
