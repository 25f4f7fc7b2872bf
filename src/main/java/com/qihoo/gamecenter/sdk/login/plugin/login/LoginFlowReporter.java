package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;

import java.util.HashMap;

/**
 * Reports which way a login went on: 1 automatic, 2 one-key phone login, 3 account input.
 */
public class LoginFlowReporter {

    private final Activity activity;
    private final Intent intent;

    public LoginFlowReporter(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void report(String flow) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("flow", flow);
        params.put("function_code", String.valueOf(intent.getIntExtra("function_code", 0)));
        ActionReporter.report(activity, "360sdk_login_flow", params);
    }
}
