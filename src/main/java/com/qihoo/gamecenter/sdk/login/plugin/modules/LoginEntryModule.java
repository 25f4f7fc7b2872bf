/*
 * Shows the quick registration form in the host activity. run saves the activity and intent, sets
 * the orientation from the "screen_orientation" extra (default true) and installs RegisterControl.
 * onCreateControl then builds RegisterMainLayout and sets it as the content. Back presses are
 * offered to the layout first.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;

public class LoginEntryModule implements ActivityLoader.ControlCallback {
	private Activity activity;
	private Intent intent;
	private RegisterMainLayout layout;

	private class RegisterControl extends BaseActivityControl {

		public RegisterControl(ActivityHost act) {
			super(act);
		}

		@Override
		public void onBackPressedControl() {
			// A true result from handleBack consumes the press; otherwise the default back
			// handling runs.
			if (layout.handleBack())
				return;
			super.onBackPressedControl();
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// createLayout must run first, because showLayout adds the layout field to the
			// ScrollView.
			createLayout();
			showLayout();
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}
	}

	private void createLayout() {
		layout = new RegisterMainLayout(activity, intent);
	}

	private void showLayout() {
		ScrollView scrollView = new ScrollView(this.activity);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        scrollView.addView(this.layout);

       // The content is 320 dp wide, as tall as its content, and centered in the window.
       FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                NetworkUtil.dpToPx(activity,  320.0F), FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        this.activity.setContentView(scrollView, layoutParams);
	}

	@Override
	public void run(ActivityHost act, Intent i) {
		this.activity = ((Activity) act);
		this.intent = i;

		NetworkUtil.setScreenOrientation(this.intent.getExtras().getBoolean("screen_orientation", true), this.activity);

		// If the host is not an ActivityControlHost, the cast throws, the error is logged and no
		// control is installed.
		try {
			((ActivityControlHost) this.activity)
					.setActivityControl(new RegisterControl((ActivityHost) this.activity));
		} catch (Exception e) {
			Logger2.error("Register", "set control in run error!", e);
		}
	}
}
