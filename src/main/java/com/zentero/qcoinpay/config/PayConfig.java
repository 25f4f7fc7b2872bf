package com.zentero.qcoinpay.config;

/**
 * The account the pay screens work for, and whether it has a mobile pay password ("Y"/"N").
 * payState is the same flag for the order being paid.
 */
public class PayConfig {
    public static String userId;
    public static String accessToken;
    public static String appKey;
    public static String hasMobilePwd;
    public static String payState;
}
