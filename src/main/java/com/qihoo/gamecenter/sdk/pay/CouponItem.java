package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A coupon of the user: its id, value and the order amount it needs (in fen, as text), when it
 * is valid, where it came from, the games it is for and its state ("using", "used", ...).
 */
public class CouponItem {

    private String couponId;
    private String couponAmount;
    private String couponLimit;
    private String beginDate;
    private String endDate;
    private String source;
    private String status;
    private String[] games;
    private boolean checked;

    public CouponItem() {
    }

    /** From the pay server's coupon object. */
    public CouponItem(JSONObject json) {
        couponId = json.optString("coupon_id");
        couponAmount = json.optString("amount");
        couponLimit = json.optString("limit");
        beginDate = json.optString("begin_date");
        endDate = json.optString("end_date");
        source = json.optString("source");
        status = json.optString("status", "using");
        JSONArray list = json.optJSONArray("games");
        games = new String[list == null ? 0 : list.length()];
        for (int i = 0; i < games.length; i++) {
            games[i] = list.optString(i);
        }
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    /** The least order amount the coupon applies to. */
    public String getCouponLimit() {
        return couponLimit;
    }

    public void setCouponLimit(String couponLimit) {
        this.couponLimit = couponLimit;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String[] getGames() {
        return games;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
