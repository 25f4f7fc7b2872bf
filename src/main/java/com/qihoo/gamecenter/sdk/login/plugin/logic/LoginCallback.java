package com.qihoo.gamecenter.sdk.login.plugin.logic;

import org.json.JSONObject;

/**
 * The answer of one login request. A screen that starts another login cancels the callback of
 * the last one, which then ignores its answer.
 */
public abstract class LoginCallback {

    private boolean canceled = false;

    public abstract void onLoginResult(JSONObject result);

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
