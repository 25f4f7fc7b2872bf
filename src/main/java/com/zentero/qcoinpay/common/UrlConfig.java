package com.zentero.qcoinpay.common;

import com.zentero.qcoinpay.QcoinUtil;

/**
 * Where the Q-coin pay server answers: the live server, or the test server while QcoinUtil's debug
 * setting is on (resolve). The requests keep these paths and go to the SDK's server setting
 * (SdkConfig.resolveUrl).
 */
public class UrlConfig {

    private static final String HOST = "https://mpay.zentero.example";
    private static final String TEST_HOST = "https://mpay.test.zentero.example";

    public static final String orderInfoUrl = HOST + "/qcoin/order/info";
    public static final String payUrl = HOST + "/qcoin/pay";
    public static final String setPwdUrl = HOST + "/qcoin/paypwd/set";
    public static final String resetPwdUrl = HOST + "/qcoin/paypwd/reset";
    public static final String smsUrl = HOST + "/qcoin/sms/send";
    public static final String REQUEST_SMS_CODE = HOST + "/mobilepwd/sms/send";
    public static final String VERIFY_SMS_CODE = HOST + "/mobilepwd/sms/verify";
    public static final String SET_MOBILE_PWD_URL = HOST + "/mobilepwd/set";

    /** The address a request to one of these is sent to, as QcoinUtil's debug setting picks. */
    public static String resolve(String url) {
        return QcoinUtil.isDebugUrl() && url.startsWith(HOST)
                ? TEST_HOST + url.substring(HOST.length()) : url;
    }
}
