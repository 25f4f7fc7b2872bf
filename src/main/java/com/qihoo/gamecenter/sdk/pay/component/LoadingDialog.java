/*
 * A single shared instance shows at most one loading dialog: a spinner beside a message. Each show
 * closes the previous dialog, reusing one LoadingView whose layout is built once and detached from
 * its old parent. A callback is stored only at dismissal time and cleared by whichever listener
 * fires first, so onClosed runs at most once per dialog.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public enum LoadingDialog {

	INSTANCE;

	private PayDialog dialog;
	private LoadingView loadingView;
	/**
	 * Cleared right after onClosed is called, so one stored callback is invoked at most once.
	 */
	private LoadingCallback callback;

	public LoadingDialog show(Context context,
			CharSequence message) {
		return show(context, message, false);
	}

	public LoadingDialog show(Context context,
			CharSequence message, boolean cancelable) {
		// Closes any dialog still showing, passing the current callback so a pending one is kept,
		// not replaced.
		dismissWithCallback(callback);
		dialog = new PayDialog(context);
		dialog.initialize(65281);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancel is followed by a dismiss; clearing the callback here stops the dismiss
				// listener from reporting the same close again with false.
				if (callback != null) {
					callback.onClosed(true);
					callback = null;
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (callback != null) {
					callback.onClosed(false);
					callback = null;
				}
			}
		});
		// Created once and reused; its layout is built with the first context that reaches
		// getView, and later contexts are ignored.
		if (loadingView == null) {
			loadingView = new LoadingView();
		}
		dialog.setCloseVisible(false);
		dialog.setCancelable(cancelable);
		dialog.setDialogBackground(new ColorDrawable(0));
		dialog.setContent(loadingView.getView(context),
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
		// Set after show, and setMessage also restarts the spin, so each show spins again after
		// the last dismissal stopped it.
		loadingView.setMessage(message);
		return LoadingDialog.this;
	}

	/**
	 * Does nothing when no dialog is showing, and the given callback is not stored then. Nulling
	 * dialog afterwards makes isShowing false at once.
	 */
	public void dismissWithCallback(LoadingCallback callback) {
		if (isShowing()) {
			this.callback = callback;
			loadingView.stopSpin();
			dialog.dismiss();
			dialog = null;
		}
	}

	public void dismiss(boolean notify) {
		// Passing null replaces the stored callback, so the listeners skip onClosed; dismiss() relies
		// on this.
		dismissWithCallback(notify ? callback : null);
	}

	public final boolean isShowing() {
		return (dialog != null) && (dialog.isShowing());
	}

	public void dismiss() {
		dismiss(false);
	}

	private class LoadingView {
		private FrameLayout spinnerContainer;

		private ImageView spinner;

		private TextView messageView;

		private PayResources resHelper;

		private LinearLayout rootLayout;

		private void startSpin(ImageView view) {
			// Spins from 0 to 360 degrees about the image's own centre (type 1 with 0.5 pivots),
			// repeating forever at one turn per 1000 ms; the linear interpolator keeps the speed
			// steady.
			resHelper.setBackground(view, 1073742019);
			RotateAnimation animation = new RotateAnimation(0.0F,
					360.0F, 1, 0.5F, 1, 0.5F);
			animation.setRepeatCount(-1);
			animation.setDuration(1000L);
			animation.setInterpolator(new LinearInterpolator());
			view.setAnimation(animation);
		}

		/**
		 * Lays out a centred row at least 300 by 90 dp: a 25dp square frame stacking a background
		 * image under the spinner, an 8dp gap, then the message text.
		 */
		private void buildLayout(Context context) {
			this.rootLayout = new LinearLayout(context);
			this.resHelper = PayResources.getInstance(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					-2, -2);
			this.rootLayout.setLayoutParams(params);
			this.rootLayout.setGravity(Gravity.CENTER);
			this.rootLayout.setMinimumWidth(DisplayUtils.dp2px(context,
					300.0F));
			this.rootLayout
					.setMinimumHeight(DisplayUtils.dp2px(context, 90.0F));
			this.resHelper.setBackground(this.rootLayout, -1073741625);
			this.spinnerContainer = new FrameLayout(context);
			params = new LinearLayout.LayoutParams(
					DisplayUtils.dp2px(context, 25.0F),
					DisplayUtils.dp2px(context, 25.0F));
			params.rightMargin = DisplayUtils.dp2px(context, 8.0F);
			this.spinnerContainer.setLayoutParams(params);
			this.rootLayout.addView(this.spinnerContainer);
			ImageView background = new ImageView(context);
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
					-1, -1);
			background.setLayoutParams(frameParams);
			background.setScaleType(ImageView.ScaleType.FIT_XY);
			this.resHelper.setImage(background, 1073742020);
			this.spinnerContainer.addView(background);
			frameParams = new FrameLayout.LayoutParams(-1, -1);
			this.spinner = new ImageView(context);
			this.spinner.setLayoutParams(frameParams);
			this.spinnerContainer.addView(this.spinner);
			this.messageView = new TextView(context);
			params = new LinearLayout.LayoutParams(-2, -2);
			this.messageView.setLayoutParams(params);
			this.messageView.setTextColor(-16777216);
			this.messageView.setTextSize(1,
					DisplayUtils.scaleTextSize(context, 13.3F));
			this.rootLayout.addView(this.messageView);
		}

		public View getView(Context context) {
			// On reuse the root is detached from the previous dialog first, or adding it to a new
			// one would fail.
			if (this.rootLayout == null) {
				buildLayout(context);
			} else {
				ViewParent parent = this.rootLayout.getParent();
				if ((parent instanceof ViewGroup)) {
					((ViewGroup) parent)
							.removeView(this.rootLayout);
				}
			}
			return this.rootLayout;
		}

		public void stopSpin() {
			if (this.spinner == null) {
				return;
			}
			if (this.spinner.getAnimation() != null) {
				// Resetting before clearing lets the next startSpin begin again from 0 degrees.
				this.spinner.getAnimation().reset();
			}
			this.spinner.clearAnimation();
		}

		public void setMessage(CharSequence message) {
			if (this.messageView != null) {
				this.messageView.setText(message);
			}
			if (this.spinner != null) {
				startSpin(this.spinner);
			}
		}
	}

	public static abstract interface LoadingCallback {
		/**
		 * Called with true when the dialog was cancelled, and with false for any other dismissal.
		 */
		public abstract void onClosed(boolean cancelled);
	}

}
