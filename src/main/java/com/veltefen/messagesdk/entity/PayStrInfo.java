package com.veltefen.messagesdk.entity;

/** The pay fields of the AuthInfo file: its clientType and payStr. */
public class PayStrInfo {
    private final int payType;
    private final String payStr;

    public PayStrInfo(int payType, String payStr) {
        this.payType = payType;
        this.payStr = payStr;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayStr() {
        return payStr;
    }
}
