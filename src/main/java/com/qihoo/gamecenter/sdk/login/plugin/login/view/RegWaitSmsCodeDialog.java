/*
 * Shows the step where the user types an SMS verification code sent to a phone number, as a
 * RelativeLayout built entirely in code. showForPhone receives the number, masks it in the heading
 * text and starts a 120-second resend countdown on a Handler, which the attach and detach
 * callbacks pause and resume. The register button or the keyboard action runs submitCode, which
 * fills the host's account plugin with the phone and code and logs in. On success the result is
 * saved, returned to the hosting activity and that activity is finished. Login failures and resend
 * errors appear as a red tip above the input row, and the back button asks the host to switch
 * state.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.DialogUtil;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginHelper;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.account.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegWaitSmsCodeDialog extends RelativeLayout implements LoginView {
	private Activity activity;
	private ManualLoginProgress progress;
	private ImageView backButton;
	private CustButton registerButton;
	private CustEditText smsCodeInput;
	private CustButton resendButton;

	private View tipView;
	private Intent intent;
	private LoginListener host;
	private RelativeLayout contentLayout;

	/**
	 * Account plugin captured once from the host; handleLoginResult saves through this reference,
	 * while submitCode fetches the plugin from the host again.
	 */
	private CertConfig loginRequest;

	/**
	 * Handler bound to the constructing thread; every countdown tick is posted to it and removed
	 * again on detach.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds still to show on the resend button; restartCountdown resets it to 120 and each tick
	 * shows it, then lowers it.
	 */
	private int countdownSeconds = 120;

	/**
	 * Set only by showForPhone; while it is null, submitCode returns without logging in.
	 */
	private String phoneNumber;
	private ThemeManager themeHelper;
	/**
	 * Passed unchanged to every SmsCodeRequest made by the resend button.
	 */
	private String sessionData;

	public RegWaitSmsCodeDialog(Activity activity, String sessionData, Intent intent, LoginListener host) {
		super(activity);
		this.activity = activity;
		this.sessionData = sessionData;
		this.intent = intent;
		this.host = host;
		// The host must be non-null here, even though the back-button branch checks it again
		// later.
		this.loginRequest = this.host.getAccountPlugin();

		this.themeHelper = ThemeManager.getInstance(this.activity);
		// Field initializers such as handler, countdownTask and clickListener have already run at
		// this point, so the listener the builders attach is not null.
		initView();
	}

	private void initView() {
		setBackgroundDrawable(themeHelper.getDrawable(-1073741784));
		// 320dp wide, converted to pixels for this display; the height wraps the content.
		setLayoutParams(new RelativeLayout.LayoutParams(NetworkUtil.dipToPx(activity, 320.0F), -2));
		setGravity(17);
		buildLayout(activity);
	}

	private void buildLayout(Context context) {
		RelativeLayout.LayoutParams params;
		// One 16dp margin surrounds the content block on all four sides.
		int px_SubView_Margin = NetworkUtil.dipToPx(context, 16.0F);
		params = new RelativeLayout.LayoutParams(-1, -2);
		params.leftMargin = px_SubView_Margin;
		params.rightMargin = px_SubView_Margin;
		params.topMargin = px_SubView_Margin;
		params.bottomMargin = px_SubView_Margin;
		contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(params);
		addView(contentLayout);

		// These children are placed relative to one another through the DialogViewId ordinals each
		// builder sets, so those ids must stay distinct inside contentLayout.
		contentLayout.addView(buildTitle(context));
		contentLayout.addView(buildWaitText(context));
		contentLayout.addView(buildInputRow(context));
		contentLayout.addView(buildRegisterButton(context));

		// The back button belongs to the outer layout, not contentLayout, so it is placed by its
		// own 12dp and 14dp margins rather than the content's 16dp margins.
		addView(buildBackButton(context));
	}

	/**
	 * Kept so showPhoneHint can rewrite the masked number after the view is built.
	 */
	private TextView waitText = null;

	private TextView buildTitle(Context context) {
		TextView title = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(14, -1);
		params.topMargin = NetworkUtil.dipToPx(context, 6.0F);
		params.bottomMargin = NetworkUtil.dipToPx(context, 18.0F);
		title.setLayoutParams(params);
		title.setId(DialogViewId.REG_WAIT_SMSCODE_TITLE_ID.ordinal());
		title.setGravity(17);
		title.setTextColor(-13421773);
		title.setTextSize(1, TextSizes.normalSize);
		title.getPaint().setFakeBoldText(true);
		title.setText(LoginStrings.get(LoginStrings.StringKey.checkphone_dlg_title));
		return title;
	}

	private TextView buildWaitText(Context context) {
		TextView txt = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(3, DialogViewId.REG_WAIT_SMSCODE_TITLE_ID.ordinal());
		txt.setLayoutParams(params);
		txt.setId(DialogViewId.REG_WAIT_SMSCODE_SMS_WAIT_TXT_ID.ordinal());
		txt.setGravity(16);
		txt.setTextColor(-16777216);
		txt.setTextSize(1, TextSizes.normalSize);
		waitText = txt;
		return txt;
	}

	/**
	 * Builds the fixed 47dp row: a bordered box holding a label and the code field, followed by
	 * the 80dp resend button.
	 */
	private LinearLayout buildInputRow(Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1,
				NetworkUtil.dipToPx(context, 47.0F));
		layoutParams.addRule(3, DialogViewId.REG_WAIT_SMSCODE_SMS_WAIT_TXT_ID.ordinal());
		layoutParams.topMargin = NetworkUtil.dipToPx(context, 20.0F);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setId(DialogViewId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
		linearLayout.setGravity(16);
		linearLayout.setOrientation(0);

		LinearLayout.LayoutParams editText = new LinearLayout.LayoutParams(-1, -1);
		editText.weight = 1.0F;
		editText.rightMargin = NetworkUtil.dipToPx(context, 8.0F);

		LinearLayout inputParent = new LinearLayout(context);
		inputParent.setLayoutParams(editText);

		// Zero width plus weight 1 lets the code field take whatever width the label leaves in the
		// box.
		LinearLayout.LayoutParams smsCodeTxtParams = new LinearLayout.LayoutParams(0, -2);
		smsCodeTxtParams.weight = 1.0F;
		LinearLayout.LayoutParams smsCodeInputParams = new LinearLayout.LayoutParams(-2, -2);
		inputParent.setOrientation(0);
		inputParent.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
		inputParent.setPadding(
				NetworkUtil.dipToPx(context, 5.0F), 0,
				NetworkUtil.dipToPx(context, 8.0F), 0);
		inputParent.setGravity(16);
		TextView reg_wait_sms_edit_code_txt = new TextView(context);
		reg_wait_sms_edit_code_txt.setTextColor(-16777216);
		reg_wait_sms_edit_code_txt.setText(LoginStrings.get(LoginStrings.StringKey.reg_wait_sms_edit_code_txt));
		reg_wait_sms_edit_code_txt.setTextSize(1, TextSizes.normalSize);
		inputParent.addView(reg_wait_sms_edit_code_txt, smsCodeInputParams);

		smsCodeInput = new CustEditText(context);
		smsCodeInput.setTextColor(-16777216);
		smsCodeInput.setSingleLine(true);
		smsCodeInput.setHintTextColor(-3355444);
		smsCodeInput.setHint(LoginStrings.get(LoginStrings.StringKey.reset_pwd_sms_code_input_hint));
		smsCodeInput.setTextSize(1, TextSizes.normalSize);
		smsCodeInput.setBackgroundColor(0);
		smsCodeInput.setInputType(2);
		smsCodeInput.setPadding(NetworkUtil.dipToPx(activity, 10.0F), 0, 0, 0);
		smsCodeInput.setImeOptions(6);
		smsCodeInput.initEditorHook();
		smsCodeInput.initEditorState();
		smsCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both action ids are consumed even when the field is empty, so the action then
				// does nothing. When a key event comes with it, only its up action submits, so one
				// press does not submit twice.
				if ((actionId == 6) || (actionId == 0)) {
					if (((event == null) || (event.getAction() == 1))
							&& (!TextUtils.isEmpty(smsCodeInput.getText().toString()))) {
						submitCode();
					}
					return true;
				}
				return false;
			}
		});
		smsCodeInput.initFocusHook();
		smsCodeInput.initFocusState();
		smsCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// On focus, the window asks for the soft keyboard and the input method is told
					// to show it for this field; a missing InputMethodManager is skipped.
					RegWaitSmsCodeDialog.this.activity.getWindow().setSoftInputMode(4);
					InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
					if (imm != null) {
						imm.showSoftInput(RegWaitSmsCodeDialog.this.smsCodeInput, 1);
					}
				}
			}
		});
		smsCodeInput.initTextHook();
		smsCodeInput.initTextState();

		this.smsCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing anything clears an earlier error tip; emptying the field, as showForPhone
				// does, leaves the tip in place.
				if (!TextUtils.isEmpty(s)) {
					RegWaitSmsCodeDialog.this.removeTip();
				}
			}
		});
		inputParent.addView(smsCodeInput, smsCodeTxtParams);

		linearLayout.addView(inputParent);

		LinearLayout.LayoutParams resendButtonParams = new LinearLayout.LayoutParams(
				NetworkUtil.dipToPx(context, 80.0F), -1);
		this.resendButton = new CustButton(context);
		this.resendButton.setLayoutParams(resendButtonParams);
		this.resendButton.setGravity(17);
		this.resendButton.setTextColor(-4474957);
		// Placeholder text; restartCountdown replaces it as soon as showForPhone runs.
		this.resendButton.setText("重新获取");
		this.resendButton.initClickHook();
		this.resendButton.initClickState();
		this.resendButton.setOnClickListener(this.clickListener);
		this.resendButton.setTextSize(1, TextSizes.buttonSize);
		this.themeHelper.setStateDrawableIds(this.resendButton, -1073741778, -1073741778, -1073741816);
		linearLayout.addView(resendButton);
		return linearLayout;
	}

	/**
	 * A full-width 47dp button below the input row, with 10dp of padding underneath.
	 */
	private LinearLayout buildRegisterButton(Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
		layoutParams.addRule(3, DialogViewId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
		layoutParams.topMargin = NetworkUtil.dipToPx(context, 16.0F);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(0);
		linearLayout.setGravity(17);
		linearLayout.setId(DialogViewId.REG_WAIT_SMSCODE_REGISTER_ID.ordinal());

		this.registerButton = new CustButton(context);
		this.registerButton.setLayoutParams(new LinearLayout.LayoutParams(-1,
				NetworkUtil.dipToPx(activity, 47.0F)));
		this.registerButton.setGravity(17);
		this.registerButton.setTextColor(-1);
		this.registerButton.setText(LoginStrings.get(LoginStrings.StringKey.reg_wait_sms_btn_txt));
		this.registerButton.initClickHook();
		this.registerButton.initClickState();
		this.registerButton.setOnClickListener(this.clickListener);
		this.registerButton.setTextSize(1, TextSizes.buttonSize);
		this.themeHelper.setStateDrawableIds(this.registerButton, -1073741778, -1073741777, -1073741777);
		linearLayout.addView(this.registerButton);
		linearLayout.setPadding(0, 0, 0, NetworkUtil.dipToPx(context, 10.0F));
		return linearLayout;
	}

	/**
	 * Does nothing when no tip is shown; otherwise it detaches the tip so the next showTip builds
	 * a new one.
	 */
	private void removeTip() {
		if (tipView != null) {
			contentLayout.removeView(tipView);
			tipView = null;
		}
	}

	// The tip text view carries the fixed id 10001 so an existing tip can be updated in place.
	private void showTip(String info) {
		if (tipView != null) {
			TextView txtView = (TextView) tipView.findViewById(10001);
			txtView.setText(info);
			return;
		}
		RelativeLayout tipLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		// The tip sits above the input row, and the negative 20dp bottom margin pulls it down so
		// it overlaps the row's top edge.
		tipLayoutParams.addRule(2, DialogViewId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
		tipLayoutParams.bottomMargin = NetworkUtil.dipToPx(activity, -20.0F);
		contentLayout.addView(tipLayout, tipLayoutParams);

		TextView tips = new TextView(activity);
		tips.setId(10001);
		tips.setText(info);
		tips.setTextColor(Color.parseColor("#e46052"));
		themeHelper.setBackground(tips, -1073741760);
		tips.setPadding(4, 0, 4, 0);
		tips.setTextSize(1, TextSizes.tipSize);
		tipLayout.addView(tips, new RelativeLayout.LayoutParams(-2, -2));
		// The text starts invisible and becomes visible on a later turn of the message queue,
		// after it has been added to the layout.
		tips.setVisibility(View.INVISIBLE);
		tips.post(new Runnable() {
			@Override
			public void run() {
				tips.setVisibility(View.VISIBLE);
			}
		});
		tipView = tipLayout;
	}

	private void restartCountdown() {
		if (resendButton == null) {
			return;
		}
		// Any pending tick is removed first; otherwise two chains would run and the count would
		// drop twice per second.
		handler.removeCallbacks(countdownTask);
		// The button stays disabled until a tick finds the count at zero; onAttachedToWindow uses
		// this disabled state to tell that a countdown is running.
		resendButton.setEnabled(false);
		countdownSeconds = 120;
		tickCountdown();
	}

	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			tickCountdown();
		}
	};

	// Updates the resend button once per second until the countdown reaches zero.
	private void tickCountdown() {
		// After a restart, the ticks show 120s down to 1s, one second apart. The next tick finds
		// the count at 0, re-enables the button, drops the seconds from its label and posts
		// nothing further.
		if (countdownSeconds <= 0) {
			resendButton.setEnabled(true);
			resendButton.setText(LoginStrings.get(LoginStrings.StringKey.reg_wait_sms_refetch_btn_txt));
			resendButton.setTextColor(-1);
		} else {
			// The post-decrement shows the current value before lowering it, so the first call
			// after a restart shows 120s.
			String str = LoginStrings.get(LoginStrings.StringKey.reg_wait_sms_refetch_btn_txt) + "\n" + "(" + Integer.toString(countdownSeconds--) + "s)";
			resendButton.setText(str);
			resendButton.setTextColor(-4474957);
			handler.postDelayed(countdownTask, 1000L);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pending ticks stop while the view is detached; countdownSeconds keeps its value for a
		// later attach.
		handler.removeCallbacks(countdownTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A disabled resend button means a countdown was under way, so its ticks carry on.
		if (resendButton != null && !resendButton.isEnabled()) {
			handler.removeCallbacks(countdownTask);
			// Resuming waits a full second and continues from the stored count instead of
			// restarting at 120.
			handler.postDelayed(countdownTask, 1000L);
		}
	}

	private ImageView buildBackButton(Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				NetworkUtil.dipToPx(context, 20.0F), NetworkUtil.dipToPx(context, 28.0F));
		layoutParams.addRule(5, -1);
		layoutParams.leftMargin = NetworkUtil.dipToPx(context, 12.0F);
		layoutParams.topMargin = NetworkUtil.dipToPx(context, 14.0F);
		this.backButton = new ImageView(context);
		this.backButton.setLayoutParams(layoutParams);
		this.backButton.setOnClickListener(this.clickListener);
		int padding = NetworkUtil.dipToPx(context, 4.0F);
		this.backButton.setPadding(padding, padding, padding, padding);
		this.backButton.setScaleType(ImageView.ScaleType.FIT_XY);
		this.themeHelper.setStateDrawableIds(this.backButton, 1073741882, 1073741883, 1073741883);
		return this.backButton;
	}

	/**
	 * One listener serves the register, resend and back buttons, which are told apart by identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (registerButton == v) {
				submitCode();
			} else if (resendButton == v) {
				// Each click makes a fresh request. If the reply parses as JSON with errno 0, the
				// 120-second countdown restarts, and any other errno shows its errmsg as a tip. A
				// reply that fails to parse is only logged.
				SmsCodeRequest guard = new SmsCodeRequest(activity, sessionData);
				guard.send(0, phoneNumber, SmsCodeRequest.SendMode.AlwaysSend, new SmsResultCallback() {
					@Override
					public void onResult(String content) {
						try {
							JSONObject data = new JSONObject(content);
							if (data.getInt("errno") == 0) {
								restartCountdown();
							} else {
								String errmsg = data.getString("errmsg");
								showTip(errmsg);
							}
						} catch (Exception e) {
							Logger2.error("RegWaitSmsCodeDialog", "on sms code fethced error!", e);
						}
					}
				});
			} else if (backButton == v) {
				if (host != null) {
					HashMap para = new HashMap();
					// The extra entry marks the state switch as coming from the back button.
					para.put("from_back_press", "true");
					host.switchStateWithData(7, para);
				}
			}
		}
	};

	private void submitCode() {

		// Each attempt is recorded first, including one that is then rejected for an empty code.
		DialogUtil.record(activity, "下行短信输入验证码开始登录", false, "", false, false, true);

		final String smsCode = smsCodeInput.getText().toString();
		if (TextUtils.isEmpty(smsCode)) {
			showTip(LoginStrings.get(LoginStrings.StringKey.serverret_smscode_empty));
			return;
		}
		// Without a number from showForPhone, the attempt stops silently after the empty-code
		// check, with no tip shown.
		if (phoneNumber == null) {
			return;
		}

		NetworkUtil.hideKeyboard(activity);
		progress.show("正在验证...");

		// The plugin from the host is reset and then given the phone, the typed code and login
		// type 5 before doLogin runs.
		CertConfig request = host.getAccountPlugin();
		request.reset();
		request.setPhone(phoneNumber);
		request.setSmsCode(smsCode);
		request.setLoginType(5);
		request.doLogin(new LoginCallback() {
			@Override
			public void onLoginResult(JSONObject result) {
				// The progress is hidden before any result handling, so an exception further down
				// still leaves it cleared.
				progress.hide();
				try {
					// A missing errno counts as -1 and takes the failure branch.
					int errno = result.optInt("errno", -1);
					if (errno == 0) {
						DialogUtil.record(activity, "下行短信验证码登录成功", true, "", false, false, true);
						handleLoginResult(result);
						// The host's state switch comes after handleLoginResult has already asked
						// the activity to finish.
						host.switchStateWithData(0, null);
					} else {
						int errCode = errno;
						String errmsg = result.optString("errmsg", "");
						// When a mapped message exists, it replaces errmsg in the result, so the
						// recorded failure carries the text shown in the tip; otherwise the
						// server's own errmsg is shown.
						String displayMsg = ErrorMessages.getMessage(errCode, errmsg);
						if (!TextUtils.isEmpty(displayMsg)) {
							result.put("errmsg", displayMsg);
						}

						if (result != null) {
							result.toString();
						}
						showTip(TextUtils.isEmpty(displayMsg) ? errmsg : displayMsg);
						String result_info = result != null ? result.toString() : "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\", \"qt\":\"\"},\"errno\":0}";
						CommonLog.debug("RegWaitSmsCodeDialog", "final result = ", result_info);
						DialogUtil.record(activity, "下行短信验证码登录失败", true, result_info, false, false, true);
					}
				} catch (Exception e) {
					// A JSONException from put, or any failure in the success path, is only logged
					// and the view stays as it is.
					CommonLog.error("RegWaitSmsCodeDialog", "onLoginRes error!", e);
				}
			}
		});
	}


	private void handleLoginResult(JSONObject loginRes) {
		this.loginRequest.saveLoginResult(loginRes, this.loginRequest.getAccount(), "", false);

		if ("SOCIAL_PAY".equalsIgnoreCase("pay")) {
			((LoginLayer) this.host).finishWithResult(activity, loginRes.toString());
		} else {
			finishWithResult(loginRes);
		}
		// The welcome toast comes after the activity was asked to finish; finish only schedules
		// that, so this call still runs.
		String msg = LoginHelper.getWelcomeMessage(activity, loginRequest.getAccount());
		ToastUtils.show(activity, msg);
	}

	private void finishWithResult(JSONObject data) {
		// The hosting activity must implement ActivityControlHost, or this cast throws
		// ClassCastException; the JSON text reaches its callback before the activity finishes.
		ActivityControlHost host = (ActivityControlHost) this.activity;
		Logger2.debug("RegWaitSmsCodeDialog", new Object[]{"setFinish"});
		host.execCallback(data.toString());
		this.activity.finish();
	}

	public void showForPhone(Map para) {

		// The view is made visible even when the map is null or holds go_on; in those cases the
		// phone, countdown and typed code are left as they were.
		setVisibility(View.VISIBLE);
		if (para == null) {
			return;
		}
		if (para.containsKey("go_on")) {
			return;
		}
		phoneNumber = (String) para.get("phone_number");
		// A new number always gets a full 120-second countdown and an empty code field.
		restartCountdown();
		smsCodeInput.setText("");
		showPhoneHint(phoneNumber);
	}

	/**
	 * Keeps the last 11 characters and masks positions 3 to 6, so 12345678901 becomes 123****8901;
	 * a null number becomes an empty string and is shown without masking.
	 */
	private void showPhoneHint(String phoneNum) {
		if (phoneNum == null) {
			phoneNum = "";
		}
		if (!TextUtils.isEmpty(phoneNum)) {
			if (phoneNum.length() > 11) {
				phoneNum = phoneNum.substring(phoneNum.length() - 11);
			}
			phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
		}
		// The masked number sits inside a font tag so that Html.fromHtml colours it within the
		// sentence.
		String htmlTxt = String.format("已向手机<font color='#ff7f16'>%s</font>发送短信验证码", new Object[]{phoneNum});
		waitText.setText(Html.fromHtml(htmlTxt));
	}

	@Override
	public void hide() {
		// Hiding does not detach the view, so a running countdown keeps ticking; only the progress
		// and any tip are cleared.
		setVisibility(View.GONE);

		if (this.progress != null) {
			this.progress.hide();
		}

		removeTip();
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * Must be set before submitCode runs, since that method calls show and hide on it without a
	 * null check.
	 */
	public void setManualLoginProgress(ManualLoginProgress progress) {
		this.progress = progress;
	}
}
