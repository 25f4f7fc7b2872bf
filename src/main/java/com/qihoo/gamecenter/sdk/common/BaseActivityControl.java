package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A screen's hold on the host Activity: the host forwards its lifecycle here once the module has
 * set the control. Back finishes the host unless a screen overrides it.
 */
public class BaseActivityControl {

    private final ActivityHost host;

    public BaseActivityControl(ActivityHost host) {
        this.host = host;
    }

    public void onCreateControl(Bundle savedInstanceState) {
    }

    public void onResumeControl() {
    }

    public void onPauseControl() {
    }

    public void onDestroyControl() {
    }

    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressedControl() {
        if (host instanceof Activity) {
            ((Activity) host).finish();
        }
    }

    public void onNewIntentControl(Intent intent) {
    }

    public void onWindowFocusChangedControl(boolean hasFocus) {
    }
}
