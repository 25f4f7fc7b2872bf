/*
 * Builds a prompt asking the user to set a phone pay password: a tip line above two buttons, one
 * calling Callback.onSetPassword and the other Callback.onBack. All setup happens in the
 * four-argument constructor; the one-argument constructor leaves the view empty. Mode 2 stacks
 * full-width buttons with set-password first, mode 1 puts them side by side with back first, and
 * any other mode shows only the tip. Subclasses can override createTipLayout or
 * createHorizontalButtons and reach container, tipText and resources.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class GuideSettingPwdView extends LinearLayout {
	public interface Callback {
		void onSetPassword();

		void onBack();
	}

	private Button setPwdButton;
	private Button backButton;
	protected LinearLayout container;
	
	private Activity activity;
	private Intent intent;
	protected PayResources resources;
	protected TextView tipText;
	
	/**
	 * Both listeners check callback for null, so a null callback makes the buttons ignore clicks.
	 */
	private View.OnClickListener setPwdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (callback != null) {
				callback.onSetPassword();
			}
		}
	};
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (callback != null)
				callback.onBack();
		}
	};
	/**
	 * Default value only; the four-argument constructor always replaces it.
	 */
	private int mode = 2;
	private Callback callback;

	public GuideSettingPwdView(Context context) {
		super(context);
	}

	public GuideSettingPwdView(Context context, Intent intent, int mode, Callback callback) {
		this(context);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		this.activity = (Activity) context;
		this.intent = intent;
		// resources and mode must be assigned before initViews, which uses them for button
		// backgrounds and layout choice.
		this.resources = PayResources.getInstance(context);
		this.mode = mode;
		this.callback = callback;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		initViews(context);
	}

	private void initViews(Context context) {
		container = new LinearLayout(context);
		container.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(container);
		container.addView(createTipLayout(context));
		// The tip is added first so it sits above the buttons; with a mode other than 1 or 2 no
		// buttons exist and setPwdButton and backButton stay null.
		if (mode == 2) {
			container.addView(createVerticalButtons(context));
		} else if (mode == 1) {
			container.addView(createHorizontalButtons(context));
		}
	}

	private LinearLayout createVerticalButtons(Context context) {
		LinearLayout buttonArea = new LinearLayout(context);
		buttonArea.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		buttonArea.setOrientation(LinearLayout.VERTICAL);
		buttonArea.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 47F));
		setPwdButton = new Button(context);
		setPwdButton.setTextColor(Color.WHITE);
		setPwdButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleSize(context, 16F));
		setPwdButton.setText("设置手机支付密码");
		
		// Both buttons use the same three state backgrounds; only text color and label tell them
		// apart.
		resources.setStateBackground(setPwdButton, -1073741670, -1073741668, -1073741669);
		setPwdButton.setOnClickListener(setPwdClickListener);

		backButton = new Button(context);
		backButton.setTextColor(Color.BLACK);
		backButton.setText("返回游戏");
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleSize(context, 16F));
		resources.setStateBackground(backButton, -1073741670, -1073741668, -1073741669);
		backButton.setOnClickListener(backClickListener);
		
		buttonArea.addView(setPwdButton, lp);
		lp.topMargin = DisplayUtils.dipToPx(context, 20F);
		buttonArea.addView(backButton, lp);
		return buttonArea;
	}

	protected LinearLayout createTipLayout(Context context) {
		LinearLayout tipLayout = new LinearLayout(context);
		tipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		tipText = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 40dp bottom margin separates the tip from the button area.
		lp.bottomMargin = DisplayUtils.dipToPx(context, 40F);
		tipLayout.setLayoutParams(lp);
		tipLayout.addView(tipText, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tipText.setText("为了提升支付安全性，请设置手机支付密码");
		tipText.setTextColor(Color.BLACK);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleSize(context, 14F));
		return tipLayout;
	}

	protected LinearLayout createHorizontalButtons(Context context) {
		LinearLayout buttonArea = new LinearLayout(context);
		buttonArea.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		buttonArea.setOrientation(LinearLayout.HORIZONTAL);
		buttonArea.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 40F));

		// Weight 1 on both buttons with equal widths makes them share the row evenly.
		lp.weight = 1.0F;
		lp.leftMargin = DisplayUtils.dipToPx(context, 10F);
		lp.rightMargin = DisplayUtils.dipToPx(context, 8F);
		
		setPwdButton = new Button(context);
		setPwdButton.setTextColor(Color.WHITE);
		setPwdButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleSize(context, 14F));
		setPwdButton.setText("设置密码");
		resources.setStateBackground(setPwdButton, -1073741670, -1073741668, -1073741669);
		setPwdButton.setOnClickListener(setPwdClickListener);

		backButton = new Button(context);
		backButton.setTextColor(Color.BLACK);
		backButton.setText("返回游戏");
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleSize(context, 14F));
		resources.setStateBackground(backButton, -1073741670, -1073741668, -1073741669);
		backButton.setOnClickListener(backClickListener);
		
		// Back is added first so it sits on the left, set-password on the right.
		buttonArea.addView(backButton, lp);
		lp.leftMargin = DisplayUtils.dipToPx(context, 8F);
		lp.rightMargin = 0;
		buttonArea.addView(setPwdButton, lp);
		return buttonArea;
	}
}
