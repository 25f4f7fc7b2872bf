/*
 * Shows a finish dialog after login with a random account and lets the user either close it or
 * bind a phone number first. run keeps the activity and intent in outer fields, fixes the
 * orientation and installs the control; onCreateControl then builds a full-screen layout that
 * centers the dialog, and fills in the account name from the "login_name" extra. Every exit ends
 * in finishLogin, which hides the dialog, sends "finished" to the host callback and closes the
 * activity; the bind path waits for a broadcast before doing so.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountLoginFinishDialog;
import com.zentero.qcoinpay.QcoinUtil;

public class RandomAccountLoginLayer implements ActivityLoader.ControlCallback {
	private Intent intent;
	private Activity activity;

	private class RandomAccountLoginControl extends BaseActivityControl {
		RandomAccountLoginFinishDialog finishDialog;

		public RandomAccountLoginControl(ActivityHost act) {
			super(act);
		}

		@Override
		public void onBackPressedControl() {
			// Relies on finishDialog having been created in onCreateControl.
			finishDialog.cancel();
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

            RelativeLayout layout = new RelativeLayout(RandomAccountLoginLayer.this.activity);
			// -1 and 17 are MATCH_PARENT and Gravity.CENTER, so the layout fills the window and
			// centers the dialog.
			layout.setLayoutParams(new FrameLayout.LayoutParams(
					-1, -1));
			layout.setGravity(17);

            finishDialog = new RandomAccountLoginFinishDialog(activity, new RandomAccountLoginFinishDialog.FinishCallback() {
                @Override
                public void onCancel() {
                    finishLogin();
                }

                @Override
                public void onBindPhone() {
                    // Without a network the method returns early and the dialog stays visible, so
                    // the user can retry or cancel.
                    if (!NetworkUtil.checkNetwork(activity,
                            LoginStrings.getString(LoginStrings.StringKey.network_not_connected),
                            null)) {
                        return;
                    }
                    finishDialog.hide();
                    // A false result means the bind step could not start, so login finishes at
                    // once instead of waiting for a broadcast.
                    if (!bindPhoneNumber()) {
                        finishLogin();
                    }
                }
            });
            layout.addView(finishDialog);

			RandomAccountLoginLayer.this.activity.setContentView(layout);

            finishDialog.setAccountName(RandomAccountLoginLayer.this.intent.getStringExtra("login_name"));
		}

        private boolean bindPhoneNumber() {
            String[] qihooToken = LoginInfo.getQihooToken();
            if (qihooToken == null || qihooToken.length < 2) {
                return false;
            }

            String as = null;
            String st = null;

            // Each token must be longer than two characters, and its first two characters are
            // dropped: "abXYZ" gives "XYZ", while "ab" leaves the value null.
            if (!TextUtils.isEmpty(qihooToken[0]) && qihooToken[0].length() > 2) {
                as = qihooToken[0].substring(2);
            }

            if (!TextUtils.isEmpty(qihooToken[1]) && qihooToken[1].length() > 2) {
                st = qihooToken[1].substring(2);
            }

            if (TextUtils.isEmpty(as) || TextUtils.isEmpty(st)) {
                ToastUtils.show(activity, "登录状态丢失");
                return false;
            }

            // Runs when the bind broadcast arrives; it unregisters itself first so a later
            // broadcast cannot finish the activity again.
            BroadcastReceiver bindCallbackReciever = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        context.unregisterReceiver(this);
                        finishLogin();
                    } catch (Throwable e) {
                        Logger2.debugError("", "unregister bind receiver error: ", e);
                        e.printStackTrace();
                    }
                }
            };
            try {
                // The same "mg_is_caller" suffix is handed to QcoinUtil.bindPhoneNunmber below.
                String receiverAction = activity.getPackageName() + "mg_is_caller";
                IntentFilter filter = new IntentFilter(receiverAction);
                // Registered before the bind call starts, so an early broadcast is not missed.
                activity.registerReceiver(bindCallbackReciever, filter);
                QcoinUtil.bindPhoneNunmber(activity, LoginInfo.getQid(), as, st, "mg_is_caller", "绑定手机号可以找到更多好友，还能用于找回密码哦~", "绑定手机号需要短信确认，验证码已下发至", null);
            } catch (Throwable e) {
                Logger2.debugError("", "call bind phone error: ", e);
                e.printStackTrace();
                return false;
            }
            return true;
        }

        private void finishLogin() {
            finishDialog.hide();
            ((ActivityControlHost) activity).execCallback("finished");
            activity.finish();
        }
	}

	@Override
	public void run(ActivityHost act, Intent i) {
		activity = (Activity) act;
		intent = i;

		// getExtras must be non-null here; a missing "screen_orientation" extra defaults to true.
		NetworkUtil.setScreenOrientation(intent.getExtras().getBoolean("screen_orientation", true), activity);

		// Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before any content view is
		// set.
		activity.requestWindowFeature(1);
		try {
			((ActivityControlHost) activity)
					.setActivityControl(new RandomAccountLoginControl(
							(ActivityHost) activity));
		} catch (Throwable e) {
			Logger2.error("", "set control in run error!", e);
			e.printStackTrace();
		}
	}
}
