package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

/**
 * One entry of the user's pay records: the order, when and how it was paid, and how much of it
 * came from 360 coins and from coupons (in fen).
 */
public class PayRecord {

    private final String orderId;
    private final String title;
    private final String note;
    private final String payType;
    private final int typeCode;
    private final long time;
    private final long totalAmount;
    private final long coinAmount;
    private final long voucherAmount;
    private boolean clicked;

    /** From the pay server's record object; time in milliseconds. */
    public PayRecord(JSONObject json) {
        orderId = json.optString("order_id");
        title = json.optString("title");
        note = json.optString("note");
        payType = json.optString("pay_type");
        typeCode = json.optInt("type_code");
        time = json.optLong("time");
        totalAmount = json.optLong("total_amount");
        coinAmount = json.optLong("coin_amount");
        voucherAmount = json.optLong("voucher_amount");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getPayType() {
        return payType;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public long getTime() {
        return time;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public long getCoinAmount() {
        return coinAmount;
    }

    public long getVoucherAmount() {
        return voucherAmount;
    }

    /** Whether the user opened the record already. */
    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
