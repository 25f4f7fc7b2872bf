package com.qihoo.gamecenter.sdk.login.plugin.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * The QQ (271) and Weibo (272) authorisation a plug-in's login asks for: the client app
 * authorises the game, and the openid or uid with its token is kept where QQAuthHelper and
 * AccessTokenKeeper read it. The caller hears {"errno":1} when authorised, else errno 0 and why.
 */
public class SocialAuthLayer implements ActivityLoader.ControlCallback {

    @Override
    public void run(ActivityHost host, Intent intent) {
        final Activity activity = (Activity) host;
        final boolean qq = intent.getIntExtra("function_code", 0) == 271;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
            private SsoHandler ssoHandler;

            private final com.tencent.b.b qqListener = new com.tencent.b.b() {
                @Override
                public void onComplete(Object response) {
                    Bundle answer = response instanceof Bundle ? (Bundle) response : new Bundle();
                    PrefsUtils.putString(activity, "qq_auth_openid", answer.getString("openid", ""));
                    PrefsUtils.putString(activity, "qq_auth_access_token", answer.getString("access_token", ""));
                    finish(activity, true, "");
                }

                @Override
                public void onError(com.tencent.b.d error) {
                    finish(activity, false, error.errorMessage);
                }

                @Override
                public void onCancel() {
                    finish(activity, false, "cancel");
                }
            };

            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                TextView text = new TextView(activity);
                text.setText(qq ? "正在打开QQ..." : "正在打开微博...");
                activity.setContentView(text);
                if (qq) {
                    com.tencent.b.c.d(DisplayUtils.getQQAppId(activity), activity).login(activity, "all", qqListener);
                    return;
                }
                ssoHandler = new SsoHandler(activity);
                ssoHandler.authorize(new WbAuthListener() {
                    @Override
                    public void onSuccess(Oauth2AccessToken token) {
                        AccessTokenKeeper.writeAccessToken(activity, token);
                        finish(activity, true, "");
                    }

                    @Override
                    public void cancel() {
                        finish(activity, false, "cancel");
                    }

                    @Override
                    public void onFailure(WbConnectErrorMessage message) {
                        finish(activity, false, message.getErrorMessage());
                    }
                });
            }

            @Override
            public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
                super.onActivityResultControl(requestCode, resultCode, data);
                if (qq) {
                    com.tencent.b.c.b(requestCode, resultCode, data, qqListener);
                } else if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        });
    }

    private static void finish(Activity activity, boolean authorised, String errmsg) {
        ((ActivityControlHost) activity).execCallback("{\"errno\":" + (authorised ? 1 : 0)
                + ",\"errmsg\":\"" + (errmsg == null ? "" : errmsg) + "\"}");
        activity.finish();
    }
}
