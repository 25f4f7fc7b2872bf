package com.qihoo.gamecenter.sdk.login.plugin.account;

/**
 * The server's answer to an SMS code request, as JSON text with errno and errmsg.
 */
public interface SmsResultCallback {

    void onResult(String content);
}
