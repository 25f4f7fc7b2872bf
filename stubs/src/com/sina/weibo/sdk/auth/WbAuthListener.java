package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's sign-on listener (Weibo SDK 4.x): how an authorisation ended.
 */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage message);
}
