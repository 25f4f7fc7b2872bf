package com.zentero.qcoinpay.callback;

import android.view.View;
import android.view.ViewGroup;

/**
 * What the pay pages ask of the pay screen.
 */
public interface PayViewCallback {
    void clickBuy(View v, String payType, String accountId, String password, String cvv2,
            boolean additionSign);

    void clickSetPwd(String mobile, String smsCode, String qustionId, String answer);

    void clickResetPwd(String smsCode, String accountId);

    void clickResetPwd(String mobile, String smsCode, String accountId);

    void clickRequestSMSCode(String payType, String accountId);

    void showNewWindow(String payType, String accountId, View cardViewBg);

    void showNewWindow(String payType, String user_bindphone, String accountId,
            String changedQustion, String phoneNum, View cardViewBg);

    /** A page (by class name) closes; 200 means it went back without a change. */
    void goBack(String showPage, int result);

    ViewGroup getRootViewGroup();

    void clickSetMobilePwd(String totalAmount, String mobile, String phoneCardId, boolean isSetPwd);

    void showExitPop();
}
