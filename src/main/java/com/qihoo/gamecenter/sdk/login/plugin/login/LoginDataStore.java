package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

/**
 * What the login keeps about its own runs: the SDK version that last opened it.
 */
public class LoginDataStore {

    private static LoginDataStore instance = null;
    private final Context context;

    private LoginDataStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LoginDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new LoginDataStore(context);
        }
        return instance;
    }

    public void save() {
        PrefsUtils.putInt(context, "login_sdk_version", SDKVersion.SDK_NEW_VERSION_CODE);
    }
}
