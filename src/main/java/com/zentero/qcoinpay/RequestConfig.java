package com.zentero.qcoinpay;

/**
 * Timeouts of the requests to the pay server, in milliseconds.
 */
public class RequestConfig {
    public static int connectTimeout = 20000;
    public static int readTimeout = 20000;
}
