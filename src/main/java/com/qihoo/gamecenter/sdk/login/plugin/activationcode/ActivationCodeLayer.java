package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;

import org.json.JSONObject;

/**
 * The activation code screen (function code 270) a login asks for when the game needs one: the
 * server checks the typed code for the user, which ActivationCodeChecker then finds kept. The
 * game hears {"activated":true|false}.
 */
public class ActivationCodeLayer implements ActivityLoader.ControlCallback {

    private Activity activity;
    private Intent intent;

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        NetworkUtil.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true),
                activity);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                ActivationCodeInputView view = new ActivationCodeInputView(activity, null);
                view.setCallback(new ActivationCodeInputView.ActivationCodeListener() {
                    @Override
                    public void onSubmitCode(String code) {
                        submit(code);
                    }

                    @Override
                    public void onEnterGame() {
                    }
                });
                FrameLayout root = new FrameLayout(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        view.getLayoutParams());
                params.gravity = Gravity.CENTER;
                root.addView(view, params);
                activity.setContentView(root);
            }

            @Override
            public void onBackPressedControl() {
                finish(false);
            }
        });
    }

    private void submit(String code) {
        final String qid = LoginInfo.getQid();
        String url = ErrorMessages.apiUrl(activity, "CommonAccount.activate", "code", code,
                "qid", qid, "token", LoginInfo.getToken(), "src", IntentParams.fromIntent(intent));
        ServerAgent.fetchAsync(activity, url, new ServerAgent.ReplyListener() {
            @Override
            public void onReply(String reply) {
                try {
                    JSONObject json = new JSONObject(reply);
                    if (json.optInt("errno", -1) == 0) {
                        PrefsUtils.putBoolean(activity, "activation_code_done_" + qid, true);
                        finish(true);
                        return;
                    }
                    ToastUtils.show(activity, json.optString("errmsg", "激活码无效"));
                } catch (Exception e) {
                    ToastUtils.show(activity, "网络异常，请稍后再试");
                }
            }
        });
    }

    private void finish(boolean activated) {
        ((ActivityControlHost) activity).execCallback("{\"activated\":" + activated + "}");
        activity.finish();
    }
}
