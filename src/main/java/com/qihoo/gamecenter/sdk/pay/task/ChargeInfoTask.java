package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a 360-coin recharge offers now: the running activity (its kind, tip and time window),
 * the discount for each amount range and the ads; execute(qid, access token, kind).
 */
public class ChargeInfoTask extends PayHttpTask<ChargeInfoTask.ChargeInfo> {

    public ChargeInfoTask(Context context, CallbackRegistry.HttpCallback<ChargeInfo> callback) {
        super(context, callback, "/pay/chargeinfo", "qid", "access_token", "type");
    }

    @Override
    protected ChargeInfo parse(JSONObject data) {
        return new ChargeInfo(data);
    }

    public static class ChargeInfo extends JsonResult {
        private String activityId;

        public ChargeInfo(JSONObject data) {
            super(data);
            activityId = data.optString("activity_id");
        }

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        /** "1" shows a tip, "2" counts down to the activity's window. */
        public String getActivityType() {
            return data.optString("activity_type", null);
        }

        public String getActivityTip() {
            return text("activity_tip");
        }

        public String getServerTime() {
            return data.optString("server_time", null);
        }

        public String getStartTime() {
            return text("start_time");
        }

        public String getEndTime() {
            return text("end_time");
        }

        public DiscountRange[] getDiscountRanges() {
            JSONArray list = data.optJSONArray("discount_ranges");
            DiscountRange[] ranges = new DiscountRange[list == null ? 0 : list.length()];
            for (int i = 0; i < ranges.length; i++) {
                ranges[i] = new DiscountRange(list.optJSONObject(i));
            }
            return ranges;
        }

        public AdInfo[] getAds() {
            return AdInfo.list(data.optJSONArray("ads"));
        }
    }

    /** The discount given to recharges from the least to the most amount (in fen, as text). */
    public static class DiscountRange extends JsonResult {
        public DiscountRange(JSONObject data) {
            super(data);
        }

        public String getMinAmount() {
            return text("min_amount");
        }

        public String getMaxAmount() {
            return text("max_amount");
        }

        public String getDiscount() {
            return text("discount");
        }
    }

    /** An ad of the pay screens: its image, its link and when it shows. */
    public static class AdInfo extends JsonResult {
        public AdInfo(JSONObject data) {
            super(data);
        }

        static AdInfo[] list(JSONArray list) {
            AdInfo[] ads = new AdInfo[list == null ? 0 : list.length()];
            for (int i = 0; i < ads.length; i++) {
                ads[i] = new AdInfo(list.optJSONObject(i));
            }
            return ads;
        }

        public String getImageUrl() {
            return data.optString("image_url", null);
        }

        public String getLinkUrl() {
            return text("link_url");
        }

        public String getStartTime() {
            return text("start_time");
        }

        public String getEndTime() {
            return text("end_time");
        }
    }
}
