/*
 * Tracks the last shown dialog in a static field, so showing a new one first dismisses the
 * previous one if it is still showing. Dismissing or detaching from the window clears that field.
 * setContentView wraps the content and the button in contentLayout inside a ScrollView. A show
 * that succeeds is reported as an event, and failures of show or dismiss are logged rather than
 * thrown.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.DasReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;

import java.util.HashMap;

public class SSLExceptionDialog extends Dialog {

	protected Context context;

	protected View contentView;
	protected LinearLayout contentLayout;
	protected PayDialogButton button;
	/**
	 * True when the last show call threw; a show that succeeds resets it to false.
	 */
	private boolean hasError;
	/**
	 * Cleared on dismiss and on detach, so the static field does not keep a closed dialog.
	 */
	private static SSLExceptionDialog instance;

	protected SSLExceptionDialog() {
		super(null);

	}

	protected LinearLayout.LayoutParams createLayoutParams(int width, int height) {
		return createLayoutParams(width, height, 0);
	}

	protected LinearLayout.LayoutParams createLayoutParams(int width, int height,
			float weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}

	@Override
	@Deprecated
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		// Blocked so content only arrives through setContentView, which adds the scroll wrapper
		// and the button.
		throw new IllegalArgumentException("@PayDialog: 该方法禁止使用，请用setContentView方法设置内容");
	}

	@Override
	public void dismiss() {
		try {
			// Exceptions here are logged so that the static field is still cleared below.
			super.dismiss();
		} catch (Exception e) {
			Logger2.error("PayDialog", e.toString());
		}
		instance = null;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		instance = null;
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Removes earlier content and detaches contentLayout from any previous ScrollView, because
		// Android refuses to add a view that already has a parent.
		contentLayout.removeAllViews();
		if (contentLayout.getParent() instanceof ViewGroup) {
			((ViewGroup) contentLayout.getParent()).removeView(contentLayout);
		}

		// These params apply only to contentLayout inside the ScrollView; the default is full
		// width and wrap height.
		if (params == null) {
			params = createLayoutParams(width, height);
		}

		contentView = view;
		// The content gets weight 1 in contentLayout, and the button follows it at full width.
		contentLayout.addView(view, createLayoutParams(-1, -2, 1));
		contentLayout.addView(button, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(contentLayout, params);
		super.setContentView(scrollView, createLayoutParams(width, width));
	}

	@Override
	@Deprecated
	public void setTitle(int resId) {
		throw new IllegalArgumentException("@PayDialog: 该方法禁止使用，请用 setTitle(CharSequence)");
	}

	@Override
	public void show() {
		try {
			// A failure while dismissing the previous dialog is logged, and this dialog is still
			// shown.
			if (instance != null && instance.isShowing()) {
				instance.dismiss();
			}
		} catch (Exception e) {
			Logger2.error("SSLExceptionDialog", e.toString());
		}
		try {
			super.show();
			hasError = false;
			instance = this;
			// The event carries no extra fields.
			HashMap<String, String> reportMap = new HashMap<String, String>();
			DasReporter.report(getContext(), "360sdk_sslexception_dialog_show", reportMap);
		} catch (Exception e) {
			hasError = true;
			Logger2.error("SSLExceptionDialog", e.toString());
		}
	    }

	    protected class PayDialogButton extends LinearLayout
	    {
	        protected PayDialogButton()
	        {
	            super(null);
	        }
	    }
}
