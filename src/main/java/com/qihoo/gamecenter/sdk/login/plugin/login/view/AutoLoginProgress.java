/*
 * Shows the auto-login progress panel: a 300dp-wide box near the top of the screen with a title
 * row for the account or message, a status row with a spinning icon and a text, and an optional
 * switch-account button. The constructor builds the rows in that order and reads the host's
 * CertConfig, which the button's click handler later asks whether the login can still be stopped.
 * updateProgress fills the title and status from a map, makes the view visible and restarts the
 * spinner; hide stops it. Visual resources come from ThemeManager by numeric id.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.account.CertConfig;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.Map;

public class AutoLoginProgress extends RelativeLayout implements LoginView {
	
	private TextView titleView;
	private TextView statusText;
	private String account;
	private ImageView spinnerIcon;
	private ImageView secondaryIcon;
	private LoginListener loginHost;
	private LinearLayout titleRow;
	private LinearLayout container;
	private Intent intent;
	private float textSize;
	private ThemeManager themeManager;
	
	private CertConfig loginState;

	public AutoLoginProgress(Context context, Intent intent,String account, LoginListener loginHost) {
		super(context);
		
		this.account = account;
		this.intent = intent;
		this.loginHost = loginHost;
		themeManager =ThemeManager.getInstance(context);
		
		// loginHost is dereferenced here, so the constructor needs a non-null listener.
		loginState = this.loginHost.getAccountPlugin();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.setLayoutParams(params);
		
		// Landscape screens use the primary text size, others the compact one; the title and
		// status text both read this value.
		textSize = NetworkUtil.isLandscape(context) ? TextSizes.primary : TextSizes.compact;
        
		buildLayout(context);
		// The button is added only after both rows exist, so it sits last in the container; when
		// the extra is absent it is shown.
		if (this.intent.getBooleanExtra("show_autologin_switch", true))
		{
			addSwitchAccountButton(context);
		}
	}

	private void buildLayout(Context context) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				NetworkUtil.dpToPx(context, 300), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		params.topMargin = NetworkUtil.dpToPx(context, 70);
		this.container = new LinearLayout(context);
		container.setLayoutParams(params);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.setOrientation(LinearLayout.VERTICAL);
		
		themeManager.setBackground(container, -1073741806);
		
		addView(container);

		buildTitleRow(context);
		buildStatusRow(context);
	}
	
	/**
	 * One full turn about the icon's center every 1000 ms; a repeat count of -1 is
	 * Animation.INFINITE, and the linear interpolator keeps the speed even.
	 */
	private void startSpinner(ImageView spinnerIcon) {
		
		// The spinner's image is set here rather than in buildStatusRow, so it has no image until
		// the first updateProgress.
		themeManager.setBackground((View) spinnerIcon, 1073741873);

    	RotateAnimation rotate  = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(-1);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        spinnerIcon.setAnimation(rotate);
	}
	
	private void buildTitleRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = NetworkUtil.dpToPx(context, 13);
		row.setLayoutParams(params);
		row.setGravity(Gravity.CENTER);

		titleView = new TextView(context);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		titleView.setSingleLine();
		row.addView(titleView);

		container.addView(row);

		// Kept so updateProgress can hide the whole title row when there is no user name.
		titleRow = row;
	}

	private void buildStatusRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = params.topMargin = NetworkUtil.dpToPx(context, 13);
		row.setLayoutParams(params);
		row.setGravity(Gravity.CENTER);

		// Both icons share one FrameLayout, so the secondary icon is drawn on top of the spinner
		// at the same 25dp size.
		FrameLayout iconFrameLayout = new FrameLayout(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.rightMargin = NetworkUtil.dpToPx(context, 8);
		iconFrameLayout.setLayoutParams(params2);
		
		spinnerIcon = new ImageView(context);
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
				NetworkUtil.dpToPx(context, 25), NetworkUtil.dpToPx(context, 25));

		spinnerIcon.setLayoutParams(iconParams);

		secondaryIcon = new ImageView(context);
		FrameLayout.LayoutParams secondaryParams = new FrameLayout.LayoutParams(
				NetworkUtil.dpToPx(context, 25), NetworkUtil.dpToPx(context, 25));
		secondaryIcon.setLayoutParams(secondaryParams);

		themeManager.setImage(secondaryIcon, 1073741874);
		
		iconFrameLayout.addView(spinnerIcon);
		iconFrameLayout.addView(secondaryIcon);
		row.addView(iconFrameLayout);

		TextView textView = new TextView(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView.setTextColor(0xff4c4c4c);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		// Default status text until updateProgress replaces it.
		textView.setText(LoginStrings.getString(LoginStrings.StringKey.login_ongoing));	
		row.addView(textView);
		statusText = textView;
        
		container.addView(row);
	}
	
	private void addSwitchAccountButton(final Context context)
	{
		RelativeLayout switchLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = NetworkUtil.dpToPx(context, 10);
        themeManager.setBackground(switchLayout, -1073741813);
        
        switchLayout.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsSwitch = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final TextView switchAccount = new TextView(context);
		switchAccount.setLayoutParams(paramsSwitch);
		switchAccount.setText(LoginStrings.getString(LoginStrings.StringKey.switch_account));
		switchAccount.setTextColor(0xffff8000);
		switchAccount.setGravity(Gravity.CENTER);
		switchAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
		switchAccount.setPadding(NetworkUtil.dpToPx(context, 10), NetworkUtil.dpToPx(context, 5), NetworkUtil.dpToPx(context, 10), NetworkUtil.dpToPx(context, 5));
		// The click listener is on the outer layout, so taps on its padding also count.
		switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.log("AutoLoginProgress", "switch account btn click entry!");

                // When canStopLogin is false the tap is only logged and nothing changes.
                if (AutoLoginProgress.this.loginState.canStopLogin()){
                    String eventId = "";
                    // The reported event id records whether the login had already finished when
                    // the user switched.
                    if (AutoLoginProgress.this.loginState.isLoginDone()){
                        eventId = "360sdk_login_switch_account_click_after";
                    }else{
                        eventId = "360sdk_login_switch_account_click_before";
                    }
                    // The host switches state first, then LoginInfo is cleared and both click
                    // events are reported.
                    AutoLoginProgress.this.loginHost.switchStateWithData(2, null);
                    LoginInfo.reset();
                    ActionReporter.report(context, eventId);
                    ActionReporter.report(context, "360sdk_login_switch_account_login_click");
                }else{
                    Logger2.log("AutoLoginProgress", "login can not stop return!");
                }

            }
        });
        switchLayout.addView(switchAccount);
        container.addView(switchLayout);
        // Reported once when the button is built, not each time the panel is shown.
        ActionReporter.report(context, "360sdk_login_switch_account_login_show");
	}
	

	
	@Override
	public void hide() {
		this.setVisibility(View.GONE);
		// Clears the spinner's animation so it stops turning while the panel is gone.
		spinnerIcon.clearAnimation();
	}

	/**
	 * 更新进度界面的内容msg或username
	 * @param params 包含 login_progress_msg 或 login_progress_username
	 */
	@SuppressWarnings("rawtypes")
	public void updateProgress(Map params)
	{
		boolean isnull=false;
		String str_tip_namenull = null;	
		// A non-empty message wins; only when it is empty is the user name used.
		if (params != null) {
			str_tip_namenull = (String) params.get("login_progress_msg");
			if (TextUtils.isEmpty(str_tip_namenull)) {
				// 用户名
				final String userName = (String) params.get("login_progress_username");
				String str_username = userName;
				// 可能为空
				if (!TextUtils.isEmpty(userName)) {
					// 超过15个字符截断，末尾加“...”
					if (str_username.length() > 15) {
						str_username = str_username.substring(0, 15) + "...";
					}
				}
				else {
					// With no name the title HTML is still built, but the row is hidden below, so
					// it is never seen.
					isnull=true;
				}

				// 拼接好用户名到登陆...
				String text = "<font color='#666666'>"
						+ LoginStrings.getString(LoginStrings.StringKey.user360) + "</font>&nbsp;<font color='#ff7f16'>"
						+ str_username + "</font>";
				
				str_tip_namenull =  text;
			}
		} else {
			// A null map hides the title and shows the fixed entering text instead of the
			// login-ongoing text.
			isnull = true;
			str_tip_namenull = "";
		}
		// 设置登陆状态/用户名
		titleView.setText(Html.fromHtml(str_tip_namenull));
		
		this.setVisibility(View.VISIBLE);
        // Each call restarts the spinner, so calling updateProgress after hide makes the panel
        // spin again.
        this.startSpinner(spinnerIcon);
        
		// 用户名为空则不显示
		if (titleRow != null) {
			titleRow.setVisibility(isnull ? View.GONE : View.VISIBLE);
		}
		
		if (statusText != null) {
			statusText.setText(isnull ? "正在进入..." : LoginStrings.getString(LoginStrings.StringKey.login_ongoing));
		}


	}
	
	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
}
