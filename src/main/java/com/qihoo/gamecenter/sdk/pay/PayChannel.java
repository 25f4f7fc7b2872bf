package com.qihoo.gamecenter.sdk.pay;

/**
 * A way to pay (Alipay "zfb", WeChat "MOBILE_WEIXIN", 360 coins, a bank ...): its code and
 * name, the amounts it takes (in fen), the texts of its row and button, and what it may be
 * combined with (coupons, 360 coins).
 */
public class PayChannel {

    private String code;
    private String name;
    private int faceValue;
    private int minAmount;
    private int maxAmount;
    private String tips;
    private String buttonText;
    private float rate;
    private String payType;
    private String[] amounts;
    private String[] amountTips;
    private int couponSwitch;
    private int defaultAmount;
    private int couponFlag;
    private int qcoinFlag;

    public PayChannel() {
    }

    public PayChannel(String code, String name, int faceValue, int minAmount, int maxAmount,
            String tips, String buttonText, float rate, String payType, String[] amounts,
            String[] amountTips, int couponSwitch, int defaultAmount, int couponFlag,
            int qcoinFlag) {
        this.code = code;
        this.name = name;
        this.faceValue = faceValue;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.tips = tips;
        this.buttonText = buttonText;
        this.rate = rate;
        this.payType = payType;
        this.amounts = amounts;
        this.amountTips = amountTips;
        this.couponSwitch = couponSwitch;
        this.defaultAmount = defaultAmount;
        this.couponFlag = couponFlag;
        this.qcoinFlag = qcoinFlag;
    }

    /** The channel's code, which is also the bank code sent with an order. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    /** The value of a card of fixed value (a phone charge card), in fen; 0 for other channels. */
    public int getFaceValue() {
        return faceValue;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    /** The tip shown under the channel. */
    public String getTips() {
        return tips;
    }

    public String getButtonText() {
        return buttonText;
    }

    /** The share of the amount the channel takes, in percent. */
    public float getRate() {
        return rate;
    }

    /** What the payment buys: "360bi" for 360 coins. */
    public String getPayType() {
        return payType;
    }

    /** The amounts offered to choose from. */
    public String[] getAmounts() {
        return amounts;
    }

    public String[] getAmountTips() {
        return amountTips;
    }

    /** 1 when coupons are offered with this channel. */
    public int getCouponSwitch() {
        return couponSwitch;
    }

    public int getDefaultAmount() {
        return defaultAmount;
    }

    /** 1 when a coupon may pay part of the amount. */
    public int getCouponFlag() {
        return couponFlag;
    }

    /** 1 when 360 coins may pay part of the amount. */
    public int getQcoinFlag() {
        return qcoinFlag;
    }
}
