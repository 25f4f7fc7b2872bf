/*
 * Wraps a subclass-supplied content view inside a password-input view, shows it in a PayDialog,
 * and relays the dialog's cancel and dismiss events to an ActionCallback. Subclasses supply the
 * content, the pay button listener and a hook that runs after setup. initView must run before
 * showDialog, which throws otherwise, and each showDialog builds a fresh dialog around the same
 * password view. The cancel code and notify flag are shared state: callers set them just before a
 * dismissal, and the listeners read them when it fires.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

public abstract class PayFloatBase {

	protected PayResources resHelper;
	private PayPwdInputorView pwdInputView;
	protected Activity activity;
	protected Intent intent;
	private PayDialog dialog;
	protected int dialogType;
	protected ActionCallback payAction;
	/**
	 * Last code given to dismissWithCode, starting at 65285; both listeners read it, so a code set
	 * before dismissal is the one reported.
	 */
	private int cancelCode;
	private boolean dismissFlag;
	private boolean cancelable;
	private boolean canceledOnTouchOutside;
	private View titleView;
	/**
	 * Cleared by dismissAndHide(false) to silence one onDismiss report; the dismiss listener turns
	 * it back on afterwards.
	 */
	private boolean notifyOnDismiss = true;

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (payAction != null) {
				payAction.onCancel(cancelCode, pwdInputView);
			}
		}
	};

	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (notifyOnDismiss && payAction != null) {
				payAction.onDismiss(cancelCode, pwdInputView, dismissFlag);
			}
			// Reset even when the report was skipped, so only the dismissal after
			// dismissAndHide(false) goes unreported.
			notifyOnDismiss = true;
		}
	};

	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			PayLog.debug("APayFloat", "mKeyListener");
			// Back dismisses with the default code; returning false leaves the key to the dialog's
			// own handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismiss();
			}
			return false;
		}
	};

	public PayFloatBase(Activity activity, Intent intent) {
		this.resHelper = PayResources.getInstance(activity);
		this.intent = intent;
		this.activity = activity;
		cancelCode = 65285;
		dismissFlag = false;
		cancelable = false;
		canceledOnTouchOutside = false;
	}

	protected abstract View.OnClickListener createPayBtnListener();

	protected abstract void onInitialized();

	protected abstract View createContentView(int type);

	/**
	 * Builds a FrameLayout with 10dp padding around a vertical LinearLayout that holds the content
	 * at full width and wrapped height, then hands it to the password view. pwdInputView is
	 * assigned before the null check, so it exists even when this throws.
	 */
	public void initView(int type) {
		pwdInputView = new PayPwdInputorView(activity, type);

		FrameLayout layout = new FrameLayout(activity);
		View contentView = createContentView(type);
		int i = DisplayUtils.dp2px(activity, 10.0F);
		layout.setPadding(i, i, i, i);
		if (contentView == null)
			throw new IllegalArgumentException(
					"@APayFloat: Float's content can't be null.");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
		params.gravity = Gravity.CENTER;
		LinearLayout contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Adds 2 raw pixels, not dp, to the top padding.
		contentLayout.setPadding(contentLayout.getPaddingLeft(),
				contentLayout.getPaddingTop() + 2,
				contentLayout.getPaddingRight(),
				contentLayout.getPaddingBottom());
		layout.addView(contentLayout, params);
		contentLayout.addView(contentView, -1, -2);

		// Requested only after createContentView, so the listener can use views built there.
		View.OnClickListener payBtnListener = createPayBtnListener();
		pwdInputView.setPayBtnListener(payBtnListener);
		pwdInputView.addContent(layout);
		pwdInputView.initViews();

		// Runs after initViews, so subclasses can already call setBtnTip and the other
		// password-view setters.
		onInitialized();

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				DisplayUtils.dp2px(activity, 32.0F),
				DisplayUtils.dp2px(activity, 32.0F));
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
	}

	/**
	 * Closes any showing dialog with the default code, which fires the dismiss report. It then
	 * detaches the password view, since a view can have only one parent, and applies the stored
	 * cancel flags to the new dialog.
	 */
	public void showDialog(int width, int height) {
		dismiss();
		if (pwdInputView == null) {
			throw new IllegalArgumentException(
					"@APayFloat: initialize must be called before!");
		}
		ViewParent parent = pwdInputView.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(pwdInputView);
		}
		dialog = new PayDialog(activity);
		dialog.initialize(dialogType);
		dialog.setCloseVisible(false);
		pwdInputView.setBackGroundColor(0);
		dialog.setDialogBackground(-1073741706);
		dialog.setContent(pwdInputView, width, height);
		dialog.setOnCancelListener(cancelListener);
		dialog.setOnDismissListener(dismissListener);
		dialog.setOnKeyListener(keyListener);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
	}

	public void handleResult(Activity activity, Intent intent) {
		if (pwdInputView != null) {
			pwdInputView.handleResult(activity, intent);
		}
	}

	/**
	 * If called before initView, the callback stays only in payAction; initView does not pass it
	 * to the password view it creates.
	 */
	public void setPayAction(ActionCallback action) {
		payAction = action;
		if (pwdInputView != null)
			pwdInputView.setPayAction(action);
	}

	protected void setBtnTip(String tip) {
		if (pwdInputView == null) return;
		pwdInputView.setBtnTip(tip);
	}

	public void setTitleEnable(boolean enable) {
		if (pwdInputView != null) {
			pwdInputView.setTitleEnable(enable);
		}

		if (titleView != null) {
			titleView.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	public void setPwdEnable(boolean enable) {
		if (pwdInputView != null) {
			pwdInputView.setPwdEnable(enable);
		}
	}

	protected void setInputEnable(boolean enable) {
		if (pwdInputView == null) return;
		pwdInputView.setInputEnable(enable);
	}

	public final boolean dismiss() {
		return dismissWithCode(65285);
	}

	/**
	 * The code is stored even when no dialog is showing, so it also shapes the next cancel or
	 * dismiss report; returns true only if a showing dialog was closed.
	 */
	public final boolean dismissWithCode(int code) {
		this.cancelCode = code;
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
			return true;
		}
		return false;
	}

	public void hideBtnTip() {
		if (pwdInputView != null) {
			pwdInputView.getBtnTipView().setVisibility(8);
		}
	}

	public void setPwdVisible(boolean visible) {
		if (pwdInputView == null) return;
		if (visible) {
			// 0 and 8 are View.VISIBLE and View.GONE; onShow runs only when the view is shown.
			pwdInputView.setVisibility(0);
			pwdInputView.onShow();
		} else {
			pwdInputView.setVisibility(8);
		}
	}

	/**
	 * When no dialog is showing, the flag stays at the given value until the next dismissal; the
	 * password view is hidden either way.
	 */
	public final void dismissAndHide(boolean notify) {
		notifyOnDismiss = notify;
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
		setPwdVisible(false);
	}

	/**
	 * Stored so a dialog created later by showDialog gets it, and also applied to the current
	 * dialog.
	 */
	public final void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		if (dialog != null) {
			dialog.setCancelable(this.cancelable);
		}
	}

	public final void setCanceledOnTouchOutside(boolean cancel) {
		this.canceledOnTouchOutside = cancel;
		if (dialog != null)
			dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
	}
}
