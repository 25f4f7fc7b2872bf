/*
 * Builds a fixed-width vertical panel for one-tap phone login. The top area holds a title, an
 * optional close icon and a large login button, with an experience-plan checkbox and a license
 * link below them, and a bottom strip holds an "other account" link. The constructor reads the
 * close-icon extra, builds the views, then wires one shared click listener to them. Tapping the
 * login button runs startLogin, which checks the network and the agreement checkbox before
 * oneKeyLoginBySms sends an SMS login request. Its callback parses the JSON result and passes
 * either token data or error data to the listener through switchStateWithData with state 2.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.DialogUtil;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.LoginResultCodes;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.logic.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.SmsLoginRequest;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OneKeyLoginDlg extends LinearLayout implements LoginView {

	/**
	 * Host activity, used for dp conversion, prefs, dialogs and reporting, and finished when the
	 * close button is tapped.
	 */
	private Activity activity;
	private LoginListener listener;
	/**
	 * Launch intent; the close-icon and screen_orientation extras are read from it, and it is
	 * passed whole to SmsLoginRequest.
	 */
	private Intent intent;
	/**
	 * Chooses the main title key in createLoginButton; this class never assigns it after its
	 * declaration, so the false branch of that choice is the one taken.
	 */
	private boolean hasGame = false;
	/**
	 * Set in createExperienceView; ensureAgreed treats a null box the same as an unchecked one, as
	 * not agreed.
	 */
	private ImageCheckBox agreeCheckBox;
	
	private TextView otherAccountView;
	/**
	 * Stays null unless showCloseIcon is true, which is why bindClickListeners checks it before
	 * attaching a listener.
	 */
	private ImageView closeButton;
	/**
	 * The whole RelativeLayout acts as the button, so a tap anywhere on its icon or texts starts a
	 * login.
	 */
	private RelativeLayout loginButton;
	/**
	 * Injected through setManualLoginProgress after construction; it must be set before a login
	 * starts, because oneKeyLoginBySms calls show and hide on it without a null check.
	 */
	private ManualLoginProgress manualLoginProgress;
	private ThemeManager themeHelper;
	
	/**
	 * Passed to NetworkUtil.checkNetwork together with the not-connected message.
	 */
	private String pageTitle;
	private boolean showCloseIcon;

	// Guards against starting a second SMS login while one is pending
	private boolean loggingIn = false;
	
	/**
	 * showCloseIcon must be read before initWindow, because buildLayout decides from it whether to
	 * create the close button. bindClickListeners must run after initWindow, because it attaches
	 * to views that buildLayout creates.
	 */
	public OneKeyLoginDlg(Activity context, String pageTitle, Intent intent, LoginListener listener) {
		super(context);
		this.activity = context;
		this.pageTitle = pageTitle;
		this.intent = intent;
		this.listener = listener;

		showCloseIcon = intent.getBooleanExtra("login_show_close_icon", false);
		themeHelper = ThemeManager.getInstance(activity);
		initWindow();
		bindClickListeners();
	}
	
	private void initWindow() {
		// Width is fixed at 320dp. The height wraps the two children that buildLayout adds, at
		// 165dp and 62dp, giving 227dp in total.
		setLayoutParams(new RelativeLayout.LayoutParams(NetworkUtil.dip2px(activity, 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		setOrientation(VERTICAL);
		buildLayout(activity);
	}
	
	private void bindClickListeners() {
		otherAccountView.setOnClickListener(clickListener);
		if(closeButton != null) {
			closeButton.setOnClickListener(clickListener);
		}
		loginButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Stacks two sections. The top section is 320x165dp: a 118dp area with the title, close icon
	 * and login button, then a centered row with the checkbox text, a split line and the license
	 * tip. The bottom section is a 62dp strip that centers the other-account link.
	 */
	private void buildLayout(Context context) {
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		themeHelper.setBackground(topLayout, -1073741782);

		RelativeLayout upLayout = new RelativeLayout(context);
	    upLayout.addView(createTitleView(context));
	    if(showCloseIcon) {
	      upLayout.addView(createCloseButton(context));
	    }
	    // The login button is aligned to the bottom of this 118dp area with a 5dp margin and a
	    // 60dp height, so it spans roughly 53dp to 113dp from the top, below the title.
	    upLayout.addView(createLoginButton(context));
	    topLayout.addView(upLayout, NetworkUtil.dip2px(activity, 320.0F), NetworkUtil.dip2px(activity, 118.0F));
	    
	    LinearLayout middleLayout = new LinearLayout(context);
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    // A 10dp gap separates the checkbox and license row from the login area above it.
	    lp.topMargin = DisplayUtils.dpToPx(context, 10.0F);
	    lp.gravity = Gravity.CENTER_HORIZONTAL;
	    middleLayout.addView(createExperienceView());
	    middleLayout.addView(createSplitLine(context));
	    middleLayout.addView(createLicenseView(context));
	    middleLayout.setLayoutParams(lp);
	    topLayout.addView(middleLayout);
	    addView(topLayout, NetworkUtil.dip2px(activity, 320.0F), NetworkUtil.dip2px(activity, 165.0F));
	    
	    RelativeLayout bottomLayout = new RelativeLayout(context);
	    themeHelper.setBackground(bottomLayout, -1073741783);
	    // Creates the otherAccountView field as a side effect; only the inner text view gets the
	    // click listener, not its wrapper.
	    View accountView = createOtherAccountView(context);
	    bottomLayout.addView(accountView);
	    bottomLayout.setGravity(Gravity.CENTER);
	    addView(bottomLayout, NetworkUtil.dip2px(activity, 320.0F), NetworkUtil.dip2px(activity, 62.0F));
	}

	/**
	 * Returns a wrapper around the text view; clickListener identifies the tap by comparing
	 * against the otherAccountView field, not against this wrapper.
	 */
	private View createOtherAccountView(Context context) {
		RelativeLayout.LayoutParams accountLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout lin = new LinearLayout(context);
		lin.setGravity(Gravity.CENTER);
		lin.setLayoutParams(accountLp);

		otherAccountView = new TextView(context);
		otherAccountView.setIncludeFontPadding(false);
		otherAccountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LINK);
		otherAccountView.setText(LoginStrings.getString(StringKey.login_onekey_other_account));
		otherAccountView.setTextColor(Color.parseColor("#666666"));
		// Sets the gap between the themed left drawable, set below, and the link text.
		otherAccountView.setCompoundDrawablePadding(NetworkUtil.dip2px(activity, 6.0F));
		otherAccountView.setGravity(Gravity.CENTER);
		themeHelper.setCompoundDrawables(otherAccountView, 1073741868, 0, 0, 0);
		
		lin.addView(otherAccountView);
		return lin;
	}
	
	/**
	 * Lays out the button contents horizontally. The phone icon starts at 16dp and the 2dp divider
	 * at 52dp, and both texts start at 67dp. The main title is placed 12dp from the top and the
	 * subtitle 33dp from the top, inside the 60dp height.
	 */
	private View createLoginButton(Context context) {
		loginButton = new RelativeLayout(context);
		int loginBottomMargin = NetworkUtil.dip2px(activity, 5.0F);
		RelativeLayout.LayoutParams lpLoginBtn = new RelativeLayout.LayoutParams(NetworkUtil.dip2px(activity, 270.0F), NetworkUtil.dip2px(activity, 60.0F));
		lpLoginBtn.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpLoginBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lpLoginBtn.bottomMargin = loginBottomMargin;

		loginButton.setLayoutParams(lpLoginBtn);
		themeHelper.setBackground(loginButton, -1073741778);

		ImageView phoneImg = new ImageView(context);
		int x1 = NetworkUtil.dip2px(activity, 16.0F);
		RelativeLayout.LayoutParams lpPhoneImg = new RelativeLayout.LayoutParams(NetworkUtil.dip2px(activity, 20.0F), NetworkUtil.dip2px(activity, 28.0F));
		lpPhoneImg.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lpPhoneImg.leftMargin = x1;
		lpPhoneImg.rightMargin = x1;
		themeHelper.setImage(phoneImg, 1073741867);
		loginButton.addView(phoneImg, lpPhoneImg);

		ImageView line = new ImageView(context);
		int x2 = NetworkUtil.dip2px(activity, 16.0F);
		int x3 = NetworkUtil.dip2px(activity, 52.0F);
		RelativeLayout.LayoutParams lpLine = new RelativeLayout.LayoutParams(NetworkUtil.dip2px(activity, 2.0F), NetworkUtil.dip2px(activity, 30.0F));
		lpLine.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The icon ends at 16 + 20 = 36dp, so the divider at 52dp leaves a 16dp gap. The divider
		// ends at 54dp, 13dp before the texts that start at 67dp.
		lpLine.leftMargin = x3;
		lpLine.rightMargin = x2;
		themeHelper.setBackground((View) line, -1073741779);
		loginButton.addView(line, lpLine);

		TextView userView = new TextView(context);
		userView.setIncludeFontPadding(false);
		userView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		// The key picked here depends on hasGame.
		String title = LoginStrings.getString(hasGame ? StringKey.login_onekey_first_title_nogame : StringKey.login_onekey_first_title);
		userView.setText(title);
		userView.setTextColor(Color.WHITE);
		int buttonMargin = NetworkUtil.dip2px(activity, 12.0F);
		int buttonLefMargin = NetworkUtil.dip2px(activity, 67.0F);
		RelativeLayout.LayoutParams lpUserView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpUserView.leftMargin = buttonLefMargin;
		lpUserView.topMargin = buttonMargin;
		loginButton.addView(userView, lpUserView);

		TextView otherAccountView2 = new TextView(context);
		otherAccountView2.setIncludeFontPadding(false);
		otherAccountView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		otherAccountView2.setText(LoginStrings.getString(StringKey.login_onekey_second_title));
		otherAccountView2.setTextColor(Color.parseColor("#ffe1c6"));
		int buttonMargin2 = NetworkUtil.dip2px(activity, 33.0F);
		int buttonLefMargin2 = NetworkUtil.dip2px(activity, 67.0F);
		RelativeLayout.LayoutParams lpOtherAccountView2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpOtherAccountView2.leftMargin = buttonLefMargin2;
		lpOtherAccountView2.topMargin = buttonMargin2;
		loginButton.addView(otherAccountView2, lpOtherAccountView2);
		return loginButton;
	}
	
	/**
	 * Builds a single-line tip whose tap opens the license page. The screen_orientation extra,
	 * false when absent, is passed on so the page opens with a matching orientation flag.
	 */
	private View createLicenseView(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		
		TextView tvAgreement = new TextView(context);
		tvAgreement.setText(LoginStrings.getString(StringKey.soft_license_tip));
		tvAgreement.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		tvAgreement.setSingleLine(true);
		tvAgreement.setTextColor(Color.parseColor("#bababa"));
		tvAgreement.setLayoutParams(lp);
		tvAgreement.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				NetworkUtil.showLicense(activity, intent.getBooleanExtra("screen_orientation", false));
			}
		});
		return tvAgreement;
	}
	
	/**
	 * The 12x12dp checkbox starts from the stored experience-plan preference, and every tap writes
	 * the state the box then reports back to LoginPrefs. The same box is the consent gate that
	 * ensureAgreed reads.
	 */
	private LinearLayout createExperienceView() {
		LinearLayout.LayoutParams lppCheckBox = new LinearLayout.LayoutParams(NetworkUtil.dip2px(activity, 12.0F), NetworkUtil.dip2px(activity, 12.0F));

		LinearLayout linearLayout = new LinearLayout(activity);
		// 0 is LinearLayout.HORIZONTAL, so the checkbox and its label sit side by side.
		linearLayout.setOrientation(0);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		final ImageCheckBox checkBox = new ImageCheckBox(activity);
		checkBox.setChecked(LoginPrefs.isExperienceJoined(activity));
		checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isChecked = checkBox.isChecked();
				LoginPrefs.setExperienceJoined(activity, isChecked);
				// Releases input focus only when the listener is a LoginLayer; any other listener
				// is left untouched.
				if (listener != null && listener instanceof LoginLayer) {
					((LoginLayer) listener).releaseInputFocus();
				}
			}
		});
		linearLayout.addView(checkBox, lppCheckBox);
		// Kept in a field so ensureAgreed and its consent dialog can read and set the same box.
		agreeCheckBox = checkBox;

		TextView textView = new TextView(activity);
		LinearLayout.LayoutParams lppTextView = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lppTextView.leftMargin = NetworkUtil.dip2px(activity, 4.0F);

		textView.setText(LoginStrings.getString(StringKey.reg_user_experience_join));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.parseColor("#bababa"));
		textView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping the label opens the experience-plan page rather than toggling the
				// checkbox.
				NetworkUtil.showExperiencePlan(activity, intent.getBooleanExtra("screen_orientation", false));
			}
		});

		linearLayout.addView(textView, lppTextView);

		LinearLayout.LayoutParams lppLinearLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		lppLinearLayout.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.setLayoutParams(lppLinearLayout);
		return linearLayout;
	}
	
	/**
	 * The 42x37dp touch area is pinned to the top-right corner. With padding 16 + 16 horizontal
	 * and 13 + 12 vertical, the FIT_XY image is stretched into a 10x12dp box.
	 */
	private View createCloseButton(Context context) {
		closeButton = new ImageView(context);
		int paddingLeft = NetworkUtil.dip2px(context, 16.0F);
		int paddingRight = NetworkUtil.dip2px(context, 16.0F);
		int paddingTop = NetworkUtil.dip2px(context, 13.0F);
		int paddingBottom = NetworkUtil.dip2px(context, 12.0F);
		closeButton.setScaleType(ScaleType.FIT_XY);
		closeButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(NetworkUtil.dip2px(activity, 42.0F), NetworkUtil.dip2px(activity, 37.0F));
		closeButton.setLayoutParams(lp);
		// These rules are added to the params object already set on the view, so they still apply
		// when the view is laid out.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp.topMargin = 0;
		lp.rightMargin = 0;
		themeHelper.setImageSelector(closeButton, 1073741838, 1073741839, 1073741839);
		return closeButton;
	}
	
	/**
	 * Builds a 1x12dp gray bar with 5dp on each side that separates the experience-plan label from
	 * the license tip.
	 */
	private View createSplitLine(Context context) {
		ImageView splitLineView = new ImageView(context);
		int width = NetworkUtil.dip2px(context, 1.0F);
		int height = NetworkUtil.dip2px(context, 12.0F);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.leftMargin = lp.rightMargin = NetworkUtil.dip2px(context, 5.0F);
		lp.gravity = Gravity.CENTER_VERTICAL;
		splitLineView.setLayoutParams(lp);
		splitLineView.setScaleType(ScaleType.FIT_XY);
		splitLineView.setImageDrawable(new ColorDrawable(0xFFBABABA));
		return splitLineView;
	}
	
	private View createTitleView(Context context) {
		TextView textView = new TextView(context);
		int marginTop = NetworkUtil.dip2px(activity, 12.0F);
		int marginBottom = NetworkUtil.dip2px(activity, 12.0F);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lp);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.topMargin = marginTop;
		lp.bottomMargin = marginBottom;
		// Uses a fake-bold dark-gray title at TITLE size, centered with 12dp above and below.
		textView.setTextColor(0XFF333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		textView.getPaint().setFakeBoldText(true);
		textView.setText(LoginStrings.getString(StringKey.onkeylogin_dlg_title));
		return textView;
	}
	
	/**
	 * Maps errno to a tip dialog. 0 and 1037 get success titles with empty content. 5010 and 5011
	 * get failure titles with their own errmsg text. Any other value gets a generic failure title,
	 * its number as content, and true as the third argument, which only this branch passes.
	 */
	private void showResultTip(int errno) {
		Activity requestingContext = activity;
		String msgTitle = "";
		String msgContent = "";
		if (errno == 0) {
			msgTitle = "大手机号一键注册成功";
			DialogUtil.showTip(requestingContext, msgTitle, false, msgContent, false, true, true);
		} else if (errno == 5010) {
			msgTitle = "大手机号一键注册失败";
			msgContent = "errno：" + errno + ",errmsg：需要验证码";
			DialogUtil.showTip(requestingContext, msgTitle, false, msgContent, false, true, true);
		} else if (errno == 5011) {
			msgTitle = "大手机号一键注册失败";
			msgContent = "errno：" + errno + ",errmsg：验证码错误";
			DialogUtil.showTip(requestingContext, msgTitle, false, msgContent, false, true, true);
		} else if (errno == 1037) {
			msgTitle = "大手机号一键注册帐号已存在成功";
			DialogUtil.showTip(requestingContext, msgTitle, false, msgContent, false, true, true);
		} else {
			msgTitle = "大按钮手机号一键注册失败";
			msgContent = errno + "";
			DialogUtil.showTip(requestingContext, msgTitle, true, msgContent, false, true, true);
		}
	}
	
	/**
	 * Returns true only when the checkbox exists and is checked. Otherwise it shows a consent
	 * dialog and returns false straight away, so even when the user agrees in the dialog the login
	 * does not start; the user must tap the login button again.
	 */
	private boolean ensureAgreed() {
		boolean agreed = false;
		if (agreeCheckBox != null) {
			agreed = agreeCheckBox.isChecked();
		}
		if (!agreed) {
			CustomDialog dialog = new CustomDialog(activity, null);
			dialog.setContent(null, LoginStrings.getString(StringKey.reg_approve_contract));
			dialog.setPositiveButton("同意", new CustomDialog.DialogCallback() {

				@Override
				public void onClick(View v) {
					// Agreeing checks the box and persists it as the experience-plan preference,
					// mirroring what a manual checkbox tap does.
					if (agreeCheckBox != null) {
						agreeCheckBox.setChecked(true);
						boolean isChecked = agreeCheckBox.isChecked();
						LoginPrefs.setExperienceJoined(activity, isChecked);
						if (listener != null
								&& listener instanceof LoginLayer) {
							((LoginLayer) listener).releaseInputFocus();
						}
					}
				}
			});
			dialog.setNegativeButton("不同意", new CustomDialog.DialogCallback() {

				@Override
				public void onClick(View view) {
					// Declining hands off to NetworkUtil.handleContractRejected; the checkbox is
					// left unchanged.
					NetworkUtil.handleContractRejected((Context) activity);
				}
			});
			dialog.setCancelable(true);
			dialog.show();
			return false;
		}
		return true;
	}

	/**
	 * isDirectly only controls whether the progress indicator is shown; hide is still called
	 * unconditionally in the callback. A repeated call while loggingIn is true is only logged and
	 * dropped.
	 */
	private void oneKeyLoginBySms(boolean isDirectly) {
		if (loggingIn) {
			Logger2.debug("OneKeyLoginDlg", new Object[] { "doOneKeyLoginBySms already clicked once!" });
			return;
		}
		if(isDirectly) {
			manualLoginProgress.show("正在验证手机号...");
		}
		loggingIn = true;
		ResultCallback cb = new ResultCallback() {
			@Override
			public void onComplete(Map values) {
				manualLoginProgress.hide();
				try {
					// The callback expects a "result" entry holding a JSON string with an integer
					// errno; a missing or malformed value throws, and the catch below logs it.
					String result = (String)values.get("result");
					JSONObject json = new JSONObject(result);
					int errno = json.getInt("errno");
					Logger2.debug("OneKeyLoginDlg", new Object[] { "reg result code: " + Integer.toString(errno) });
					showResultTip(errno);

					// Only errno 0 and 1037 follow the success path. For example, errno 5010 goes
					// here: the listener switches to state 2 with the phone-check-failed message,
					// code "5010" and one-key registration hidden, and a login-failed event is
					// reported.
					if ((errno != 0) && (errno != 1037)) {
						Map<String, String> changeInfo = new HashMap<String, String>();
						changeInfo.put("show_error_msg", LoginStrings.getString(StringKey.phone_check_failed));
						changeInfo.put("show_error_code", Integer.toString(errno));
						changeInfo.put("show_one_key_reg", "false");
						changeInfo.put("server_code", "a");

						listener.switchStateWithData(2, changeInfo);
						
						HashMap<String, String> extraInfo = new HashMap<String, String>();
						String errMsg = "";
						try {
							// optString falls back to an empty string when errmsg is absent, so
							// the report always carries a message field.
							errMsg = json.optString("errmsg", "");
						} catch (Exception e) {
						}
						extraInfo.put("login_error_no", "" + errno);
						extraInfo.put("login_error_msg", errMsg);
						extraInfo.put("login_account_type", "phone");
						extraInfo.put("login_is_auto", "false");
						extraInfo.put("lastqid", LoginInfo.getLastQid(activity));
						// Records the current certificate-trust setting alongside the failure
						// details.
						extraInfo.put("trustAllCer", CertConfig.isTrustAllCert() ? "true" : "false");
						ActionReporter.onEventWithParams(activity, "360sdk_login_failed", extraInfo);
					} else {
						// errno 1037 takes the success path but skips this report; only errno 0 is
						// reported.
						if (errno == 0) {
							LoginReporter.report(json.toString(), "up_line_sms", activity);
						}
						// getString throws if tmptoken or mobile is missing. The catch then logs
						// the error and no state switch happens, even though the login succeeded.
						String validToken = json.getString("tmptoken");
						String phoneName = json.getString("mobile");
						Logger.log("jw", "phone login:" + phoneName);
						NetworkUtil.hideSoftInput(activity);

						Map<String, String> changeInfo = new HashMap<String, String>();
						changeInfo.put("token_login_account", phoneName);
						changeInfo.put("token_login_token", validToken);
						// Hands the mobile number and temporary token to state 2 as a type-4 token
						// login, flagged as a local phone account with the auto-login progress
						// shown.
						changeInfo.put("login_type", "4");
						changeInfo.put("is_local_phone_account", "true");
						changeInfo.put("show_auto_login_progress", "true");

						listener.switchStateWithData(2, changeInfo);
					}
				} catch (Exception e) {
					Logger2.error("OneKeyLoginDlg", "onekey login res error!", e);
				}
				loggingIn = false;
			}
		};
		// The start tip is shown before the request is sent; the request itself runs with the full
		// launch intent.
		DialogUtil.showTip(activity, "大按钮手机号一键注册开始", false, "", false, true, true);

		new SmsLoginRequest().request(activity, intent, cb);
	}
	
	/**
	 * One listener is shared by all the clickable views and tells them apart by reference. A null
	 * closeButton never matches a real view.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == otherAccountView) {
				listener.switchStateWithData(2, null);
				Logger.log("jw", "onekey login other click...");
				ActionReporter.onEvent(activity, "360sdk_login_account_login_onekeyview_click_other");
			} else if (v == closeButton) {
				((ActivityControlHost) activity).execCallback(LoginResultCodes.CallbackResult.CANCEL);
				NetworkUtil.closeHandler(listener).close(activity);
				activity.finish();
			} else if (v == loginButton) {
				startLogin();
				Logger.log("jw", "onekey login click...");
				ActionReporter.onEvent(activity, "360sdk_login_account_login_click_onekey");
			}
		}
	};
	
	public void setManualLoginProgress(ManualLoginProgress loginProgress) {
		this.manualLoginProgress = loginProgress;
	}

	@Override
	public void hide() {
		this.setVisibility(View.GONE);
		if (manualLoginProgress != null) {
			manualLoginProgress.hide();
		}
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * The values map is not read. The method hides the keyboard, makes the panel visible and
	 * reports both a manual-login and a one-key view event.
	 */
	public void onShow(Map values) {
		NetworkUtil.hideSoftInput(activity);
		this.setVisibility(View.VISIBLE);
		ActionReporter.onEvent(activity, "360sdk_login_manual_login_ui_show");
		ActionReporter.onEvent(activity, "360sdk_login_onekey_login_ui_show");
	}
	
	/**
	 * Checks run in order. With no network, checkNetwork returns false and no consent dialog
	 * appears. Without agreement the consent dialog is shown instead. Only when both pass does the
	 * login start, with progress shown.
	 */
	private void startLogin() {
		Logger2.debug("OneKeyLoginDlg", new Object[] { "doOnekeyLogin Entry!" });
		if (!NetworkUtil.checkNetwork(activity, LoginStrings.getString(StringKey.network_not_connected), pageTitle)) {
			Logger2.debug("OneKeyLoginDlg", new Object[] { "net work inavailable return" });
			return;
		} else if (!ensureAgreed()) {
			return;
		} else {
			oneKeyLoginBySms(true);
		}
	}
}
