/*
 * A fixed-width dialog view that shows a phone account and its temporary password, then lets the
 * user either log in with that password or first set a new one. fillData stores the account and
 * temporary password in loginName and loginPassword, and submit later reads them. Each keystroke
 * posts a message to DialogMessageHandler, which shows a length warning unless afterTextChanged
 * has already removed it. submit either hands the temporary credentials straight to the
 * LoginListener, or validates the new password and sends it from an AsyncTask, passing the new
 * credentials on success. setManualLoginProgress must be called before a valid new password is
 * submitted, because submit shows the progress indicator without a null check.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements LoginView through show, hide and showWithData, so the caller can switch it in and out
 * like the other login views.
 */
public class SetPasswordDialog extends RelativeLayout implements LoginView {
	private Activity activity;
	private LoginListener loginlistener;
	private CustButton startButton;
	private String tag;
	private Intent intent;
	private RelativeLayout contentLayout;
	private TextView accountText;
	private TextView tempPwdText;
	private CustEditText passwordEdit;
	private View errorLayout;
	private Handler handler;
	/**
	 * loginName and loginPassword are null until fillData runs, and fillData resets them on every
	 * call. Both submit paths send them as they are, including when they are null.
	 */
	private String loginName = null;
	private String loginPassword = null;
	private ThemeManager skinManager;

	/**
	 * Injected through setManualLoginProgress. hide() tolerates null, but the set-password path in
	 * submit calls show() on it directly.
	 */
	private ManualLoginProgress loginProgress;
	/**
	 * Order matters: DialogMessageHandler reads index 0 as the too-long text (20 characters) and
	 * index 1 as the too-short text (6 characters).
	 */
	private static String[] validationMessages;

	static {
		validationMessages = (new String[] {
				String.format(
						LoginStrings.getString(LoginStrings.StringKey.reg_pwd_too_long),
						new Object[] { Integer.valueOf(20) })
				,
				String.format(
						LoginStrings.getString(LoginStrings.StringKey.reg_pwd_too_short),
						new Object[] { Integer.valueOf(6) }) });
	}

	/**
	 * Only the start button is checked, so other views sharing this listener would be ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (SetPasswordDialog.this.startButton == view) {
				SetPasswordDialog.this.submit();
			}
		}

	};

	public SetPasswordDialog(Activity paramActivity, String paramString, Intent paramIntent,
			LoginListener paramLoginListener) {
		super(paramActivity);
		// A Handler built with no Looper binds to the constructing thread's Looper, so the dialog
		// must be created on a thread that has one, normally the UI thread.
		this.handler = new DialogMessageHandler(this);
		this.activity = paramActivity;
		this.tag = paramString;
		this.intent = paramIntent;
		this.loginlistener = paramLoginListener;
		this.skinManager = ThemeManager.getInstance(this.activity);
		// Runs last because buildLayout and its helpers use skinManager and activity, which are
		// assigned just above.
		init();
	}

	private void buildLayout(Context paramContext) {

		// The same 16dp margin is applied on all four sides of the content area.
		int i = NetworkUtil.dip2px(paramContext, 16.0F);

		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-1, -2);
		localLayoutParams2.leftMargin = i;
		localLayoutParams2.rightMargin = i;
		localLayoutParams2.topMargin = i;
		localLayoutParams2.bottomMargin = i;
		this.contentLayout = new RelativeLayout(paramContext);
		this.contentLayout.setLayoutParams(localLayoutParams2);
		addView(this.contentLayout);

		// The children form a vertical chain through BELOW rules that point at DialogViewId
		// ordinals: title, account, temporary password, tips, input row, button. Each id must be
		// set before a later view refers to it.
		TextView titleTextView = createTitle(paramContext);
		this.contentLayout.addView(titleTextView);

		TextView accountTextView = createAccountView(paramContext);
		this.contentLayout.addView(accountTextView);

		TextView tempPwdTextView = createTempPwdView(paramContext);
		this.contentLayout.addView(tempPwdTextView);

		TextView tipsTextView = createTipsView(paramContext);
		this.contentLayout.addView(tipsTextView);

		LinearLayout setPasswordView = createInputRow(paramContext);
		this.contentLayout.addView(setPasswordView);

		LinearLayout buttonView = createButton(paramContext);
		this.contentLayout.addView(buttonView);
	}

	/**
	 * Creates the error container once and afterwards only updates its text, found by id 10001.
	 * hideError removes the container, so the next call builds a new one.
	 */
	private void showError(String paramString) {
		if (errorLayout != null) {
			TextView localTextView = (TextView) errorLayout.findViewById(10001);
			localTextView.setText(paramString);

		} else {
			RelativeLayout localRelativeLayout = new RelativeLayout(this.activity);
			RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-2, -2);
			// Rule 2 is RelativeLayout.ABOVE, so the error text sits just above the password input
			// row.
			localLayoutParams1.addRule(2, DialogViewId.SET_PWD_VIEW_ID.ordinal());
			this.contentLayout.addView(localRelativeLayout, localLayoutParams1);

			TextView localTextView = new TextView(this.activity);
			localTextView.setId(10001);
			localTextView.setText(paramString);

			localTextView.setTextColor(Color.parseColor("#e46052"));
			this.skinManager.setDrawable(localTextView, -1073741760);
			localTextView.setPadding(4, 0, 4, 0);
			localTextView.setTextSize(1, TextSizes.errorSize);

			RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
			localRelativeLayout.addView(localTextView, localLayoutParams2);
			// Shown only after layout so the hint doesn't flash at the wrong position
			localTextView.setVisibility(4);
			localTextView.post(new Runnable() {
				public void run() {
					localTextView.setVisibility(0);
				}
			});
			// Keeping the container lets hideError remove it and lets later showError calls reuse
			// it without stacking new views.
			this.errorLayout = localRelativeLayout;
		}
	}

	private TextView createTitle(Context context) {
		TextView titleTextView = new TextView(context);
		LayoutParams layout = new RelativeLayout.LayoutParams(-2, -2);
		// Rule 14 is CENTER_HORIZONTAL, and -1 is RelativeLayout.TRUE.
		layout.addRule(14, -1);
		titleTextView.setLayoutParams(layout);
		// The account view's BELOW rule refers to this id, so changing it breaks the vertical
		// chain.
		titleTextView.setId(DialogViewId.SET_PWD_TITLE_ID.ordinal());
		titleTextView.setGravity(17);
		titleTextView.setTextSize(1, TextSizes.titleSize);
		titleTextView.setTextColor(0xff333333);
		titleTextView.getPaint().setFakeBoldText(true);
		titleTextView.setText(LoginStrings.getString(LoginStrings.StringKey.reg_phone_success));
		titleTextView.setCompoundDrawablePadding(NetworkUtil.dip2px(context, 5.0F));
		this.skinManager.setCompoundDrawables(titleTextView, 1073741879, 0, 0, 0);
		return titleTextView;
	}

	private TextView createAccountView(Context context) {
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		localLayoutParams.topMargin = NetworkUtil.dip2px(context, 16.0F);
		localLayoutParams.addRule(3, DialogViewId.SET_PWD_TITLE_ID.ordinal());
		this.accountText = new TextView(context);
		this.accountText.setLayoutParams(localLayoutParams);
		this.accountText.setId(DialogViewId.SET_PWD_ACCOUNT_ID.ordinal());
		this.accountText.setGravity(16);
		this.accountText.setText(LoginStrings.getString(LoginStrings.StringKey.reg_phone_account));
		this.accountText.setTextColor(-16777216);
		return this.accountText;
	}

	private TextView createTempPwdView(Context context) {
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		localLayoutParams.topMargin = NetworkUtil.dip2px(context, 16.0F);
		localLayoutParams.addRule(3, DialogViewId.SET_PWD_ACCOUNT_ID.ordinal());
		this.tempPwdText = new TextView(context);
		this.tempPwdText.setLayoutParams(localLayoutParams);
		this.tempPwdText.setId(DialogViewId.SET_PWD_TEMP_PWD_ID.ordinal());
		this.tempPwdText.setGravity(16);
		this.tempPwdText.setText(LoginStrings.getString(LoginStrings.StringKey.reg_phone_pwd));
		this.tempPwdText.setTextColor(-16777216);
		return this.tempPwdText;
	}

	private void init() {
		// The width is fixed at 320dp and the height wraps its content. Gravity 17 centers the
		// content.
		this.setBackgroundDrawable(this.skinManager.getDrawable(-1073741784));
		LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(NetworkUtil.dip2px(
				this.activity, 320.0F), -2);
		this.setLayoutParams(localLayoutParams2);
		this.setGravity(17);
		this.buildLayout(this.activity);
	}

	private TextView createTipsView(Context context) {
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		localLayoutParams.topMargin = NetworkUtil.dip2px(context, 16.0F);
		localLayoutParams.bottomMargin = NetworkUtil.dip2px(context, 8.0F);
		localLayoutParams.addRule(3, DialogViewId.SET_PWD_TEMP_PWD_ID.ordinal());
		TextView tipsTextView = new TextView(context);
		tipsTextView.setLayoutParams(localLayoutParams);
		tipsTextView.setId(DialogViewId.SET_PWD_TIPS_ID.ordinal());
		tipsTextView.setGravity(16);
		tipsTextView.setText(LoginStrings.getString(LoginStrings.StringKey.reg_phone_set_pwd_tip));
		tipsTextView.setTextColor(Color.parseColor("#666666"));
		return tipsTextView;
	}

	/**
	 * Clearing the field as well as removing the view makes the next showError rebuild the
	 * container, not update a detached one.
	 */
	private void hideError() {
		if (this.errorLayout != null) {
			this.contentLayout.removeView(this.errorLayout);
			this.errorLayout = null;
		}
	}

	/**
	 * Builds the label, password field and clear button in one horizontal row. The field takes the
	 * remaining width through weight 1 with a zero width.
	 */
	private LinearLayout createInputRow(final Context context) {

		RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1,
				NetworkUtil.dip2px(context, 47.0F));
		localLayoutParams1.addRule(3, DialogViewId.SET_PWD_TIPS_ID.ordinal());
		LinearLayout setPasswordView = new LinearLayout(context);
		setPasswordView.setLayoutParams(localLayoutParams1);
		setPasswordView.setId(DialogViewId.SET_PWD_VIEW_ID.ordinal());

		LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(0, -2);
		localLayoutParams2.weight = 1.0F;
		LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-2, -2);
		setPasswordView.setOrientation(0);
		setPasswordView.setBackgroundDrawable(DrawableFactory.createInputBackground(this.activity));
		setPasswordView.setPadding(NetworkUtil.dip2px(context, 5.0F), 0,
				NetworkUtil.dip2px(context, 8.0F), 0);
		setPasswordView.setGravity(16);

		TextView pwdTextView = new TextView(context);
		pwdTextView.setTextColor(-16777216);
		pwdTextView.setText(LoginStrings.getString(LoginStrings.StringKey.pay_login_user_pwd_tip));
		pwdTextView.setTextSize(1, TextSizes.inputSize);
		setPasswordView.addView(pwdTextView, localLayoutParams3);

		this.passwordEdit = new CustEditText(context);
		this.passwordEdit.setTextColor(-16777216);
		this.passwordEdit.setSingleLine(true);
		this.passwordEdit.setHintTextColor(-3355444);
		this.passwordEdit.setHint(String.format(LoginStrings.getString(LoginStrings.StringKey.reg_pwd_hint),
				new Object[] { Integer.valueOf(6), Integer.valueOf(20) }));

		passwordEdit.setTextSize(1, TextSizes.inputSize);
		this.passwordEdit.setBackgroundColor(0);

		// 129 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, so the typed
		// characters are masked.
		this.passwordEdit.setInputType(129);
		this.passwordEdit.setPadding(NetworkUtil.dip2px(this.activity, 10.0F), 0, 0, 0);

		// 6 is IME_ACTION_DONE, the action the editor listener below checks for.
		this.passwordEdit.setImeOptions(6);

		passwordEdit.beginEditorActionSetup();
		passwordEdit.endEditorActionSetup();
		this.passwordEdit.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView paramAnonymousTextView, int paramAnonymousInt,
					KeyEvent paramAnonymousKeyEvent) {
				// Handles DONE (6) and IME_NULL (0), which is the hardware Enter key. With a key
				// event, only ACTION_UP (1) submits, so one key press submits once. An empty field
				// consumes the action without submitting, so the temporary-password login happens
				// only from the button.
				if ((paramAnonymousInt == 6) || (paramAnonymousInt == 0)) {
					if (((paramAnonymousKeyEvent != null) && (paramAnonymousKeyEvent.getAction() != 1))
							|| (TextUtils.isEmpty(SetPasswordDialog.this.passwordEdit.getText().toString())))
						return true;
					SetPasswordDialog.this.submit();
					return true;
				}
				return false;
			}
		});

		passwordEdit.beginFocusSetup();
		passwordEdit.endFocusSetup();
		this.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean) {
				if (paramAnonymousBoolean) {
					// 4 is SOFT_INPUT_STATE_VISIBLE, which asks the window to keep the keyboard
					// open while the field has focus.
					SetPasswordDialog.this.activity.getWindow().setSoftInputMode(4);
					InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
					if (imm != null)
						imm.showSoftInput(SetPasswordDialog.this.passwordEdit, 1);
				}
			}
		});
		setPasswordView.addView(this.passwordEdit, localLayoutParams2);

		// Starts hidden. The text watcher shows it once the field is non-empty.
		final ImageView clearButton = new ImageView(context);
		this.skinManager.setDrawable(clearButton, 1073741841);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				// setText("") triggers the text watcher, which hides this button again and
				// restores the plain start label.
				SetPasswordDialog.this.passwordEdit.setText("");
				SetPasswordDialog.this.hideError();
			}
		});
		setPasswordView.addView(clearButton,
				new LinearLayout.LayoutParams(NetworkUtil.dip2px(context, 20.0F),
						NetworkUtil.dip2px(context, 20.0F)));
		// Caps input at 20 characters, the upper bound used by the error messages.
		InputFilter[] filter = new InputFilter[] { new InputFilter.LengthFilter(20) };
		passwordEdit.setFilters(filter);
		passwordEdit.beginTextWatcherSetup();
		passwordEdit.endTextWatcherSetup();

		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Drops any pending check, so only the latest text is measured.
				SetPasswordDialog.this.handler.removeMessages(101);
				if (!TextUtils.isEmpty(s)) {
					// For example, typing "abc" posts the message, afterTextChanged leaves it
					// because 3 is outside 6 to 20, and the handler then shows the too-short
					// warning. Typing a sixth character makes afterTextChanged remove the message
					// and hide the error.
					Message localCharSequence = SetPasswordDialog.this.handler.obtainMessage(101,
							s);
					SetPasswordDialog.this.handler.sendMessage(localCharSequence);
					clearButton.setVisibility(View.VISIBLE);
					// The label tells the user whether pressing it will set the typed password or
					// log in with the temporary one.
					SetPasswordDialog.this.startButton.setText(LoginStrings
							.getString(LoginStrings.StringKey.reg_setpwd_start_game));
				} else {
					clearButton.setVisibility(View.GONE);
					SetPasswordDialog.this.startButton.setText(LoginStrings
							.getString(LoginStrings.StringKey.reg_start_game));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text or a length of 6 to 20 cancels the pending warning and removes any
				// shown error.
				if ((TextUtils.isEmpty(s)) || ((s.length() <= 20)
						&& (s.length() >= 6))) {
					SetPasswordDialog.this.handler.removeMessages(101);
					SetPasswordDialog.this.hideError();
				}

				if (!TextUtils.isEmpty(s)) {
					// A non-null result replaces the text. That setText fires this watcher again
					// with the filtered text, so the cycle ends only when filterInput returns
					// null. The cursor is then moved to the end.
					Editable localEditable = LoginReporter.filterInput(s);
					if (localEditable != null) {
						SetPasswordDialog.this.passwordEdit.setText(localEditable);
						SetPasswordDialog.this.passwordEdit.setSelection(localEditable
								.length());
					}
				}

			}

		});
		return setPasswordView;
	}

	/**
	 * Checks the network first. An empty field logs in with the temporary credentials. Otherwise
	 * the password is checked for length, then weakness, and only then sent to the server.
	 */
	private void submit() {
		if (!NetworkUtil.checkNetwork(this.activity, LoginStrings.getString(LoginStrings.StringKey.network_not_connected), this.tag)) {
			return;
		}
		String enteredPassword = this.passwordEdit.getText().toString();
		String errorMsg = "";
		if (!TextUtils.isEmpty(enteredPassword)) {
			// The short check runs before the long and weak checks, so a 3-character weak password
			// reports only the length.
			if (enteredPassword.length() < 6) {
				this.passwordEdit.requestFocus();
				errorMsg = String.format(
						LoginStrings.getString(LoginStrings.StringKey.reg_pwd_too_short),
						new Object[] { Integer.valueOf(6) });

				showError(errorMsg);
				return;
			}

			if (enteredPassword.length() > 20) {
				this.passwordEdit.requestFocus();
				errorMsg = String.format(
						LoginStrings.getString(LoginStrings.StringKey.reg_pwd_too_long),
						new Object[] { Integer.valueOf(20) });

				showError(errorMsg);
				return;
			}

			if (LoginReporter.isWeakPassword(enteredPassword)) {
				this.passwordEdit.requestFocus();
				errorMsg = LoginStrings.getString(LoginStrings.StringKey.reg_pwd_poor);

				showError(errorMsg);
			} else {
				// The keyboard is hidden and the progress indicator shown before the request
				// starts; onResult hides it again.
				NetworkUtil.hideKeyboard(this.activity);
				loginProgress.show(LoginStrings.getString(LoginStrings.StringKey.reg_set_pwd_process));
				new AsyncTask<Void, Void, String>() {
					// Captures the submitted password so a later edit to the field cannot change
					// what is sent or saved.
					final String password = enteredPassword;

					// Builds the request from the account, temporary password, new password and
					// intent parameters. Any exception returns null, which onResult treats as a
					// failure.
					protected String runInBackground(Void... paramAnonymousVarArgs) {
						try {
							String param = LoginReporter.buildSetPasswordParams(SetPasswordDialog.this.activity,
									SetPasswordDialog.this.loginName, SetPasswordDialog.this.loginPassword, this.password,
									IntentParams.fromIntent(SetPasswordDialog.this.intent));

							return ServerAgent.fetchWithParam(SetPasswordDialog.this.activity, param, null);
						} catch (Exception localException) {
						}
						return null;
					}

					// On errno 0 it passes the new credentials on. A non-zero errno clears the
					// field and shows the server's errmsg, or the default failure text. Empty or
					// unparsable responses fall through to the default toast.
					protected void onResult(String modifyPwd) {
						SetPasswordDialog.this.loginProgress.hide();
						if (!TextUtils.isEmpty(modifyPwd)) {
							try {
								JSONObject localJSONObject = new JSONObject(modifyPwd);
								Logger2.log("SetPasswordDialog",
										new Object[] { "modify pwd----HttpServerAgent=" + localJSONObject });
								// getInt throws when errno is missing or not numeric, which lands
								// in the catch and ends at the default failure toast.
								int errno = localJSONObject.getInt("errno");
								String errmsg = localJSONObject.optString("errmsg");
								if (errno == 0) {
									Map<String, String> data = new HashMap<String, String>();
									data.put("login_name", SetPasswordDialog.this.loginName);
									data.put("login_pwd", this.password);
									data.put("login_type", "4");
									data.put("is_local_phone_account", "true");
									// Uses the same keys and login_type as the temporary-password
									// branch, but login_pwd holds the newly set password.
									SetPasswordDialog.this.loginlistener.switchStateWithData(2, data);
									return;
								}
								// Clearing the field also resets the button label and hides the
								// clear button through the text watcher.
								SetPasswordDialog.this.passwordEdit.setText("");
								ToastUtils.show(
										SetPasswordDialog.this.activity,
										TextUtils.isEmpty(errmsg) ? LoginStrings
												.getString(LoginStrings.StringKey.reg_set_pwd_fail)
												: errmsg,
										1,
										80);

								return;
							} catch (Exception localException) {
							}
						}

						SetPasswordDialog.this.passwordEdit.setText("");
						ToastUtils.show(SetPasswordDialog.this.activity,
								LoginStrings.getString(LoginStrings.StringKey.reg_set_pwd_fail), 1,
								80);
					}

					// doInBackground runs runInBackground off the UI thread. onPostExecute runs
					// onResult back on the UI thread, so onResult may update views directly.
					protected String doInBackground(Void[] paramVarArgs) {
						return runInBackground(paramVarArgs);
					}
					
					protected void onPostExecute(String result) {
						onResult(result);
					}
				}.execute(new Void[0]);
			}
		} else {
			// No new password entered: log in with the temporary one
			NetworkUtil.hideKeyboard(this.activity);
			// Same map as the success branch, but with the temporary password from fillData, so
			// null credentials pass through unchanged.
			Map<String, String> data = new HashMap<String, String>();
			data.put("login_name", this.loginName);
			data.put("login_pwd", this.loginPassword);
			data.put("login_type", "4");
			data.put("is_local_phone_account", "true");
			this.loginlistener.switchStateWithData(2, data);
		}
	}

	private LinearLayout createButton(Context context) {
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		localLayoutParams.addRule(3, DialogViewId.SET_PWD_VIEW_ID.ordinal());
		localLayoutParams.topMargin = NetworkUtil.dip2px(context, 16.0F);
		LinearLayout buttonView = new LinearLayout(context);
		buttonView.setLayoutParams(localLayoutParams);
		buttonView.setOrientation(0);
		buttonView.setGravity(17);
		this.startButton = new CustButton(context);
		startButton.setId(DialogViewId.I_KNOW_VIEW_ID.ordinal());
		// Full width and 47dp high, the same height as the input row above.
		startButton.setLayoutParams(new LinearLayout.LayoutParams(-1, NetworkUtil.dip2px(
				this.activity, 47.0F)));
		startButton.setGravity(17);
		startButton.setTextColor(-1);
		startButton.setText(LoginStrings.getString(LoginStrings.StringKey.reg_start_game));

		startButton.beginClickSetup();
		startButton.endClickSetup();
		// Uses the shared clickListener, which recognises this button by identity.
		startButton.setOnClickListener(this.clickListener);
		this.skinManager.setStateBackground(startButton,
				-1073741778,
				-1073741777,
				-1073741777);
		buttonView.addView(this.startButton);
		return buttonView;
	}

	/**
	 * Hides the progress indicator too, so it does not stay on screen after the view is gone.
	 */
	@Override
	public void hide() {
		this.setVisibility(View.GONE);
		if (this.loginProgress != null) {
			this.loginProgress.hide();
		}

	}

	/**
	 * Hides any keyboard left by the previous view before refilling the labels.
	 */
	public void showWithData(Map data) {
		NetworkUtil.hideKeyboard(this.activity);
		this.setVisibility(View.VISIBLE);
		fillData(data);
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the button label, error, labels and stored credentials first, so a null map or
	 * missing keys leave bare labels and null credentials.
	 */
	public void fillData(Map data) {
		this.startButton.setText(LoginStrings.getString(LoginStrings.StringKey.reg_start_game));
		hideError();
		this.accountText.setText(LoginStrings.getString(LoginStrings.StringKey.reg_phone_account));
		this.tempPwdText.setText(LoginStrings.getString(LoginStrings.StringKey.reg_phone_pwd));
		this.loginName = null;
		this.loginPassword = null;
		if (data != null) {
			// Values under these keys must be Strings; any other type throws ClassCastException
			// here.
			this.loginName = ((String) data.get("mobile_phone_number"));
			this.loginPassword = ((String) data.get("mobile_password"));
			if (this.loginName != null) {
				this.accountText.setText(LoginStrings
						.getString(LoginStrings.StringKey.reg_phone_account) + this.loginName);
			}
			if (this.loginPassword != null) {
				this.tempPwdText.setText(LoginStrings
						.getString(LoginStrings.StringKey.reg_phone_pwd) + this.loginPassword);
			}
		}

	}

	public void setManualLoginProgress(ManualLoginProgress loginProgress) {
		this.loginProgress = loginProgress;
	}

	// Shows a length warning while the password is being typed
	private static class DialogMessageHandler extends Handler {
		private SetPasswordDialog dialog;

		public DialogMessageHandler(SetPasswordDialog dialog) {
			this.dialog = dialog;
		}

		/**
		 * Only acts on message 101. For example, "abcd" has length 4 and gets message index 1 (too
		 * short), a length over 20 gets index 0, and lengths 6 to 20 show nothing.
		 */
		@Override
		public void handleMessage(Message paramMessage) {
			if (paramMessage.what == 101) {

				int len = String.valueOf(paramMessage.obj).length();

				if (len > 20) {
					this.dialog.showError(SetPasswordDialog.validationMessages[0]);

				} else if (len < 6) {
					this.dialog.showError(SetPasswordDialog.validationMessages[1]);
				}
			}
		}
	}
}
