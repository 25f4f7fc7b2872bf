package com.qihoo.gamecenter.sdk.pay.service;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.task.BankQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse;

import java.util.ArrayList;

/**
 * The user's bound bank cards as last fetched, and the state of a placed order.
 */
public class OrderService {

    /** How an order stands: 0 paid, 1 failed, 2 still going, other codes an error. */
    public interface OrderCallback {
        void onResult(int resultCode, String msg, OrderResponse.OrderResult result);
    }

    private static ArrayList<BoundBankCard> bankCards = new ArrayList<BoundBankCard>();
    private static boolean cardListDirty;

    /** The cards last fetched; empty before any fetch. */
    public static ArrayList<BoundBankCard> getBankCards() {
        return bankCards;
    }

    public static void clearBankCache() {
        bankCards = new ArrayList<BoundBankCard>();
    }

    /** Whether the cards changed since they were fetched, so they must be fetched again. */
    public static boolean isCardListDirty() {
        return cardListDirty;
    }

    public static void setCardListDirty(boolean dirty) {
        cardListDirty = dirty;
    }

    /** Fetches the user's cards and keeps them; from names who asked. */
    public static void queryBankCards(Context context, String userId, String accessToken,
            String from, final CallbackRegistry.HttpCallback<BankQueryTask.Result> callback) {
        new BankQueryTask(context, new CallbackRegistry.HttpCallback<BankQueryTask.Result>() {
            @Override
            public void onResult(int status, String message, BankQueryTask.Result result) {
                if (status == 0 && result != null) {
                    bankCards = result.getCards();
                    cardListDirty = false;
                }
                if (callback != null) {
                    callback.onResult(status, message, result);
                }
            }
        }).execute(userId, accessToken, from);
    }

    /** Asks how the order stands. */
    public static void queryPayResult(Context context, String appKey, String orderId,
            String accessToken, final OrderCallback callback) {
        new OrderResponse(context, new CallbackRegistry.HttpCallback<OrderResponse.OrderResult>() {
            @Override
            public void onResult(int status, String message, OrderResponse.OrderResult result) {
                if (status != 0 || result == null) {
                    callback.onResult(-1, message, result);
                } else {
                    int errno = result.getErrno();
                    callback.onResult(errno == 0 ? 0 : errno == 11 ? 2 : 1, result.getMessage(),
                            result);
                }
            }
        }).execute(orderId, accessToken, "0", appKey);
    }
}
