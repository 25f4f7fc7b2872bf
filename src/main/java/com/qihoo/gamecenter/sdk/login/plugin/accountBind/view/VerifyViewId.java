package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

/**
 * View ids of the phone verify dialog, by ordinal. The title, 0, has no view: a rule on it
 * anchors on nothing.
 */
public enum VerifyViewId {
    VERIFY_PHONE_NUMBER_TITLE_ID,
    VERIFY_PHONE_NUMBER_MESSAGE_ID,
    VERIFY_PHONE_NUMBER_INPUT_ID,
    VERIFY_PHONE_NUMBER_ACTION_ID,
    VERIFY_PHONE_SMS_TIP_ID
}
