package com.qihoo.gamecenter.sdk.pay.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bank card the user bound (or is paying with): the bank, the card's kind and tail, its
 * limits (in fen) and, for a payment, the order it serves and the fields the bank asks for.
 */
public class BoundBankCard {

    private String bindId;
    private String bankCode;
    private String bankName;
    private String cardNo;
    private String cardTail;
    private String cardType;
    private String cardTypeName;
    private String status;
    private long singleLimit;
    private long monthlyLimit;
    private String orderId;
    private String payType;
    private String errorMsg;
    private String[] fields;

    public BoundBankCard() {
    }

    /** From the pay server's card (or card order) object. */
    public BoundBankCard(JSONObject json) {
        bindId = json.optString("bind_id");
        bankCode = json.optString("bank_code");
        bankName = json.optString("bank_name");
        cardNo = json.optString("card_no");
        cardTail = json.optString("card_tail");
        cardType = json.optString("card_type");
        cardTypeName = json.optString("card_type_name");
        status = json.optString("status");
        singleLimit = json.optLong("single_limit");
        monthlyLimit = json.optLong("monthly_limit");
        orderId = json.optString("order_id");
        payType = json.optString("pay_type");
        errorMsg = json.optString("error_msg");
        JSONArray list = json.optJSONArray("fields");
        if (list != null) {
            fields = new String[list.length()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = list.optString(i);
            }
        }
    }

    public String getBindId() {
        return bindId;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardTail() {
        return cardTail;
    }

    public void setCardTail(String cardTail) {
        this.cardTail = cardTail;
    }

    /** The card number with all but its tail hidden. */
    public String getMaskedCardNo() {
        return "**** **** **** " + (cardTail == null ? "" : cardTail);
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    /** Empty for a card that can pay; otherwise why it cannot. */
    public String getStatus() {
        return status;
    }

    public long getSingleLimit() {
        return singleLimit;
    }

    public long getMonthlyLimit() {
        return monthlyLimit;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayType() {
        return payType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The fields the bank asks for, each name followed by its input's id name. */
    public String[] getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return bankName + " " + cardTypeName + " " + cardTail;
    }
}
