package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

/**
 * Turns the host Activity into the personal centre (function code 2081), in the orientation the
 * caller asks for.
 */
public class PersonalSuspendAction implements ActivityLoader.ControlCallback {

    @Override
    public void run(ActivityHost host, Intent intent) {
        Activity activity = (Activity) host;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean landscape = intent != null && intent.getBooleanExtra("screen_orientation", false);
        NetworkChecker.applyOrientation(landscape, activity);
        ((ActivityControlHost) activity).setActivityControl(new PersonalCenterControl(host, landscape));
    }
}
