package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Weibo SDK's sign-on (Weibo SDK 4.x, not served by a registry): the Weibo
 * client is asked to authorise the app (request 32973); its answer's "uid" and "access_token" are
 * the token, RESULT_CANCELED a cancel, anything else a failure with its "error".
 */
public class SsoHandler {

    private static final int REQUEST = 32973;

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent("com.sina.weibo.remotessoservice");
        intent.setPackage("com.sina.weibo");
        intent.putExtra("packagename", activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST || listener == null) {
            return;
        }
        String uid = data == null ? null : data.getStringExtra("uid");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && uid != null && token != null) {
            listener.onSuccess(new Oauth2AccessToken(uid, token));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
        } else {
            listener.onFailure(new WbConnectErrorMessage(data == null ? "" : data.getStringExtra("error")));
        }
    }
}
