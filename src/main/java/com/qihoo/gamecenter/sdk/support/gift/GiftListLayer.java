/*
 * Turns an activity host into the screen that shows the gift list window. run stores the host
 * activity and intent, requests window features, sets up the network checker and installs
 * GiftListActivityControl. That control's lifecycle callbacks then create GiftListWindow as the
 * content view, refresh it on the first window focus change and route back presses through it. run
 * must happen before those callbacks, because they read the stored activity and intent.
 */
package com.qihoo.gamecenter.sdk.support.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

public class GiftListLayer implements ActivityLoader.ControlCallback {
	private Activity activity;
	private Intent intent;
	private GiftListWindow window;

	public void run(ActivityHost host, Intent intent) {
		this.activity = ((Activity) host);
		this.intent = intent;
		// Window features must be requested before setContentView, which happens later in
		// onCreateControl.
		this.activity.requestWindowFeature(1);
		this.activity.getWindow().requestFeature(2);
		NetworkChecker.setup(false, this.activity);

		// A failure is only logged, which leaves the host without this control.
		try {
			((ActivityControlHost) this.activity).setActivityControl(new GiftListActivityControl(host));
		} catch (Throwable e) {
			Logger.error("GiftListLayer", "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	private void refreshWindow() {
		this.window.refresh();
	}

	private class GiftListActivityControl extends BaseActivityControl {
		private boolean windowShown = false;

		public GiftListActivityControl(ActivityHost host) {
			super(host);
		}

		public void onCreateControl(Bundle savedInstanceState) {
			Logger.debug("GiftListLayer", "onCreateControl Entry!");
			super.onCreateControl(savedInstanceState);
			// Without this extra, the window background is removed.
			if (!GiftListLayer.this.intent.hasExtra("ui_background_pictrue")) {
				GiftListLayer.this.activity.getWindow().setBackgroundDrawable(null);
			}
			GiftListLayer.this.window = new GiftListWindow(GiftListLayer.this.activity);
			GiftListLayer.this.activity.setContentView(GiftListLayer.this.window);
		}

		public void onDestroyControl() {
			Logger.debug("GiftListLayer", "onDestroyControl Entry!");
			super.onDestroyControl();
		}

		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// Only refresh on the first focus change
			if (this.windowShown) {
				return;
			}
			GiftListLayer.this.refreshWindow();
			this.windowShown = true;
		}

		public void onBackPressedControl() {
			// Back is passed to super only when the window reports canGoBack; otherwise the press
			// is ignored.
			if (!GiftListLayer.this.window.canGoBack())
				return;
			super.onBackPressedControl();
		}
	}
}
