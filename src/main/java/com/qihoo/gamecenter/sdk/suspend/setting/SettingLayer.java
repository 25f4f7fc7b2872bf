/*
 * Turns a generic host activity into the settings screen when ActivityLoader invokes run. run
 * stores the intent and activity, sets window features, reads the orientation flag and installs a
 * SettingActivityControl on the host. That control later puts a SettingView in place during
 * onCreateControl, reading the fields run stored, so run must come first.
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

public class SettingLayer implements ActivityLoader.ControlCallback {

	private Intent intent;
	private Activity activity;
	private boolean landscape = false;

	/**
	 * The host must be an Activity; the first cast is outside the try, so a non-Activity host
	 * throws. A failed setActivityControl, including a host that is not an ActivityControlHost, is
	 * only logged.
	 */
	@Override
	public void run(ActivityHost host, Intent data) {
		this.intent = data;
		this.activity = (Activity) host;

		// Window features must be requested before content is set, which happens later in
		// onCreateControl.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// Without an intent the screen stays in portrait layout, since landscape keeps its false
		// default.
		if (this.intent != null) {
			landscape = this.intent.getBooleanExtra("screen_orientation", false);
		}

		NetworkChecker.applyOrientation(landscape, this.activity);

		try {
			((ActivityControlHost) this.activity)
					.setActivityControl(new SettingActivityControl(host));
		} catch (Throwable e) {
			Logger.error("SettingLayer", "error on set control",
					new Object[] { e.getLocalizedMessage() });
			e.printStackTrace();
		}
	}

	private class SettingActivityControl extends BaseActivityControl {
		public SettingActivityControl(ActivityHost activityHost) {
			super(activityHost);
		}

		@Override
		public void onBackPressedControl() {
			super.onBackPressedControl();
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			Logger.debug("SettingLayer","onCreateControl Entry!");
			super.onCreateControl(savedInstanceState);
			// Without the extra, the window background is removed, leaving SettingView's
			// translucent backdrop over what is behind.
			if (intent == null || !intent.hasExtra("ui_background_pictrue")) {
				activity.getWindow().setBackgroundDrawable(null);
			}

			// The Activity constructor is used so that SettingView actually builds its panel.
			activity.setContentView(new SettingView(activity, landscape));
		}


		@Override
		public void onDestroyControl() {
			Logger.debug("SettingLayer", "onDestroyControl Entry!");
			super.onDestroyControl();
		}

	}
}
