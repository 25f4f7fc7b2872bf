/*
 * Hosts the real-name registration screen after checking that a login token exists and the network
 * is up; if either check fails, a toast is shown and the activity closes without a control. run
 * stores the activity, intent and extras in outer fields, sets the orientation and window
 * features, then installs the control through reflection. The control's onCreateControl centers a
 * 280 dp wide RealNameRegisterMainLayout inside a ScrollView. Back presses go to that layout
 * first, and onDestroyControl reports to the host callback unless the call was internal.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.reflect.Method;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;

public class LoginSecondaryModule implements ActivityLoader.ControlCallback {

	private Activity activity;
	private Intent intent;
	private Bundle extras;

	private LinearLayout rootLayout;
	private RealNameRegisterMainLayout registerLayout;

	private boolean landscape;

	private class RealNameRegisterControl extends BaseActivityControl {

		public RealNameRegisterControl(ActivityHost act) {
			super(act);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
		}

		@Override
		public void onBackPressedControl() {
			// When the layout consumes the back press, the default back handling is skipped.
			if (registerLayout.handleBackPress()) {
				return;
			}
			super.onBackPressedControl();
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			rootLayout = new LinearLayout(activity);
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			rootLayout.setGravity(Gravity.CENTER);
			activity.setContentView(rootLayout);

            // Width is fixed at 280 dp and height follows the content; the ScrollView lets taller
            // content scroll on short screens.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(activity, 280.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
			registerLayout = new RealNameRegisterMainLayout(activity, intent);
			registerLayout.setLayoutParams(layoutParams);

            ScrollView scrollView = new ScrollView(activity);
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            scrollView.addView(registerLayout);
            rootLayout.addView(scrollView);

            // Keeps the keyboard hidden on entry and resizes the window when it opens, so input
            // fields stay reachable.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// Defaults to false, so unless the caller set the extra, a null result goes to the
			// host callback and the activity finishes when the control is destroyed.
			boolean isInternalInvoke = intent.getBooleanExtra("is_internal_invoke", false);

			if(!isInternalInvoke){
				((ActivityControlHost) activity).execCallback(null);
				activity.finish();
			}

			TraceLogger.debug("TRACE_ACCOUNT", "实名注册接口结束<<<FUNCTION_CODE="+intent.getIntExtra("function_code", -1));
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

	}

	@Override
	public void run(ActivityHost act, Intent i) {
		TraceLogger.debug("TRACE_ACCOUNT", "实名注册接口开始>>>FUNCTION_CODE="+i.getIntExtra("function_code", -1));

		activity = (Activity) act;
		intent = i;
		extras = intent.getExtras();

		if (TextUtils.isEmpty(SdkConfig.getLoginToken())) {
			// Gravity 80 is Gravity.BOTTOM and duration 0 is Toast.LENGTH_SHORT.
			ToastUtils.showWithGravity(activity, "请登录后使用此功能", 0, 80);
			activity.finish();
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			ToastUtils.showWithGravity(
					activity,
					StringResources
							.getString(StringResources.StringKey.network_not_connected),
					0, 80);
			activity.finish();
			return;
		}

		landscape = extras.getBoolean("screen_orientation", true);

		NetworkUtil.setScreenOrientation(landscape, activity);

		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window features are requested here because they must precede the setContentView in
		// onCreateControl.
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);

		try {
			((ActivityControlHost) activity).setActivityControl(new RealNameRegisterControl(act));
		} catch (Exception e) {
			Logger2.error("RealNameRegister", "set control in run error!", e);
		}

	}

}
