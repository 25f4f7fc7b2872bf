package com.qihoo.gamecenter.sdk.login.plugin.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;

/**
 * The phone maker's account plug-in, which may take the login over (its own login screen,
 * one-key login with the phone's account). Only that maker's phones carry it and this program
 * loads none, so it is never enabled and the SDK's own login runs.
 */
public class PluginStatus {

    private static final PluginStatus INSTANCE = new PluginStatus();

    public static PluginStatus getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isQikuEnabled() {
        return false;
    }

    public boolean hasQikuSdk() {
        return false;
    }

    public boolean isQikuOnline() {
        return false;
    }

    /** The function code the plug-in's own login screen comes back with. */
    public int getFunctionCode() {
        return 0;
    }

    public void prepare(Context context) {
    }

    public void startLogin(ActivityHost host, Intent intent) {
    }

    public void switchToQiku(Activity activity) {
    }
}
