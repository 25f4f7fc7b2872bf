/*
 * Runs after a successful payment. It shows a toast and, unless the order is a recharge, fully
 * covered by a coupon or blocked by AmountUtils, fetches ad data for the net amount and shows it
 * in a PaySuccAdDialog.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.ActivityHolder;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse.OrderResult;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;

import org.json.JSONObject;

public class PayAdHelper {

    /**
     * Builds the dialog on the game's Activity (ActivityHolder.currentActivity), not on the context
     * passed in, and skips it when that is null.
     */
    private static void showAd(final Context context, final Intent intent, int amouont) {
        // The amount is sent to AdInfoTask as its decimal string.
        DebugLog.log("devlog", "show pay ad:" + amouont);
        AdInfoTask adInfoTask = new AdInfoTask(context, intent);
        adInfoTask.setCallback(new AdInfoTask.Callback() {
            @Override
            public void onAdInfoReceived(String jsonString) {
                try {
                    DebugLog.log("devlog", "pay succ ad result:" + jsonString);
                    JSONObject result = new JSONObject(jsonString);
                    JSONObject content = result.getJSONObject("content");
                    // errno has to be the string "0". A null or malformed response, or a missing
                    // "content" or "data" key, throws inside the try and is only logged.
                    if ("0".equals(content.getString("errno"))) {
                        JSONObject data = content.getJSONObject("data");
                        AdInfo dataEntity = AdInfo.parse(data);
                        DebugLog.log("devlog", "data:" + dataEntity);
                        if (dataEntity != null) {
                            if (ActivityHolder.currentActivity != null) {
                                PaySuccAdDialog paySuccAdDialog = new PaySuccAdDialog(ActivityHolder.currentActivity);
                                paySuccAdDialog.setCancelable(false);
                                paySuccAdDialog.setCanceledOnTouchOutside(false);
                                paySuccAdDialog.show(dataEntity);
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log("devlog", "json err:" + Log.getStackTraceString(e));
                }
            }
        });
        adInfoTask.execute("" + amouont);
    }

    /**
     * Net amount example: amount 100 with coupon 30 requests the ad for 70; coupon 0 requests it
     * for 100; coupon 100 equals the amount, so no ad is shown.
     */
    public static void onPaySuccess(OrderResult orderResult, Context context, Intent intent) {
        ToastUtils.show(context, "支付成功");
        if (orderResult != null) {
            int couponA = orderResult.getCouponAmount();
            int amount = orderResult.getAmount();
            // Recharge intents never show the ad.
            boolean dotShowPayAd = !intent.getBooleanExtra("isRecharge", false);
            DebugLog.log("devlog", "ad amount:" + amount + ",couponA:" + couponA);
            if (amount == couponA) dotShowPayAd = false;
            if (dotShowPayAd && AmountUtils.isPayAdAllowed(intent)) {
                if (couponA > 0)
                    showAd(context, intent, amount - couponA);
                else
                    showAd(context, intent, orderResult.getAmount());
            } else {
                DebugLog.log("devlog", "dot show pay ad");
            }
        }
    }
}
