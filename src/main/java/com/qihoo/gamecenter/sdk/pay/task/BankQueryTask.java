package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The bank cards the user bound; execute(user id, access token, who asks).
 */
public class BankQueryTask extends PayHttpTask<BankQueryTask.Result> {

    public BankQueryTask(Context context, CallbackRegistry.HttpCallback<Result> callback) {
        super(context, callback, "/pay/cards", "qid", "access_token", "from");
    }

    @Override
    protected Result parse(JSONObject data) {
        return new Result(data);
    }

    public static class Result extends JsonResult {
        public Result(JSONObject data) {
            super(data);
        }

        public ArrayList<BoundBankCard> getCards() {
            ArrayList<BoundBankCard> cards = new ArrayList<BoundBankCard>();
            JSONArray list = data.optJSONArray("cards");
            for (int i = 0; list != null && i < list.length(); i++) {
                cards.add(new BoundBankCard(list.optJSONObject(i)));
            }
            return cards;
        }
    }
}
