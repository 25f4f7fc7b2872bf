/*
 * Builds, entirely in code, a dialog panel where a user enters an account to recover a password.
 * It checks the input locally, asks the server about the account, and then does one of three
 * things: sends an SMS code to the bound phone and passes the number and account to the listener,
 * opens an appeal page, or shows an inline error. The constructor builds the whole view tree once
 * through init and buildLayout, and later calls reach those views through fields. submit validates
 * on the UI thread, runs an AsyncTask to fetch account info, and handles the reply in
 * onPostExecute; the phoneNumber field is cleared on each submit and filled from the reply. submit
 * uses progress, so setManualLoginProgress must be called before any submit gets past validation.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FindPasswordInputDlg extends RelativeLayout implements LoginView {
	/**
	 * Receives state switches from the close button and the SMS success path, and is asked to
	 * refreshCurrentView before the register screen opens.
	 */
	private LoginListener resultCallback;
	/**
	 * Progress indicator supplied by setManualLoginProgress; shown while requests run and hidden
	 * by hide and by every reply path.
	 */
	private ManualLoginProgress progress;
	private Activity activity;
	/**
	 * Last userExist value applied by updateTip, so repeated calls with the same value skip
	 * rebuilding the tip unless forced.
	 */
	private boolean inputValid = false;
	private String appId;
	/**
	 * Its extras are copied into the register intent, and it is turned into request parameters for
	 * the account lookup.
	 */
	private Intent launchIntent;
	/**
	 * Bound phone number taken from the server reply; a non-empty value after parsing is what
	 * selects the SMS branch.
	 */
	private String phoneNumber;
	
	private RelativeLayout contentLayout;
	private TextView secondChoiceView;
	private ImageView closeButton;
	private CustEditText accountInput;
	private CustButton submitButton;
	private TextView firstChoiceView;
	/**
	 * Holder of the inline error text, or null when no error is shown; showError creates at most
	 * one and hideError removes it.
	 */
	private View errorLayout;
	
	private ThemeManager skinManager;

	/**
	 * init runs before the constructor returns, so accountInput, the tip views and the buttons are
	 * all non-null afterwards.
	 */
	public FindPasswordInputDlg(Activity activity, String appId,
			Intent launchIntent, LoginListener resultCallback) {
		super(activity);
		this.activity = activity;
		this.appId = appId;
		this.launchIntent = launchIntent;
		this.resultCallback = resultCallback;
		this.skinManager = ThemeManager.getInstance(activity);
		init();
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
	
	public void showWithParams(Map params) {
		this.setVisibility(View.VISIBLE);
		fillAccount(params);
	}

	/**
	 * Clears the input, then fills it from "find_pwd_account" when params has a non-empty value
	 * and puts the cursor at the end (for "abc" the selection is at 3). With null params the box
	 * stays empty. Each setText fires the TextWatcher, which resets the first tip. The focus
	 * request triggers the focus listener that shows the soft keyboard.
	 */
	public void fillAccount(Map params){
		accountInput.setText("");
		if(params != null ) {
			String account = (String)params.get("find_pwd_account");
			if(!TextUtils.isEmpty(account)){
				accountInput.setText(account);
				int pos = account.length();
				Selection.setSelection(accountInput.getText(), pos); 
			}
		}
		//显示软键盘
		accountInput.requestFocus();
	}
	
	/**
	 * Also hides progress and removes any error, so the panel reopens without a stale spinner or
	 * message.
	 */
	@Override
	public void hide() {
		this.setVisibility(View.GONE);
		if(progress!=null){
			progress.hide();
		}
		hideError();
	}
	
	/**
	 * Minimum length shared by checkUsername and isRegisterAccount.
	 */
	private static int minNameLength = 2;
	/**
	 * Validates a non-phone account and shows the first failing rule inline. Empty input fails,
	 * then anything shorter than minNameLength. An email passes up to 100 characters. Any other
	 * name passes up to 14 characters if it has none of the characters checked by
	 * containsSpecialChar. For example, "ab<c" is 4 characters and not an email, so it fails only
	 * on '<' and gets the special-character error.
	 */
	private boolean checkUsername(String input) {
		Logger2.debug("FindPasswordInputDlg","to check username +++++++ " + input);
		StringKey errorId = null;
		String error = "";
		if (TextUtils.isEmpty(input)) {
			errorId = StringKey.reg_name_empty;
			error = LoginStrings.get(errorId);
		} else {
			if (input.length() < minNameLength) {
				errorId = StringKey.reg_name_too_short;
				error = String.format(LoginStrings.get(errorId),
						minNameLength);
			} else {
				if (LoginReporter.isEmail(input)) {
					if (input.length() > 100) {
						errorId = StringKey.reg_mail_too_long;
						error = String.format(LoginStrings.get(errorId),
								100);
					} else {
						return true;
					}
				} else {
					if (input.length() > 14) {
						errorId = StringKey.reg_name_too_long;
						error = String.format(LoginStrings.get(errorId),
								14);
					} else {
						if (containsSpecialChar(input)) {
							errorId = StringKey.reg_name_with_special;
							error = LoginStrings.get(errorId);
						} else {
							return true;
						}
					}
				}
			}
		}
		showError(error);
		return false;
	}
	
	/**
	 * Checks every character without stopping early and returns true if any of the eight listed
	 * characters appears.
	 */
	private boolean containsSpecialChar(String input) {
		boolean contains = false;
		char[] chars = input.toCharArray();
		for (char c : chars) {
			if (c == '=' || c == '%' 
					|| c == '<' || c == '>' 
					|| c == '\'' || c == '"' 
					|| c == '&' || c == '^'){
				contains = true;
			}
		}
		return contains;
	}
	
	/**
	 * Decides whether updateTip offers the register link, and shows no error. Its rules are
	 * stricter than checkUsername's: all-digit input and input starting with the prefix below are
	 * rejected. Non-email names must also pass LoginReporter.isValidName instead of the
	 * special-character check. For example, "12345" is long enough but fails the digits-only test.
	 */
	private boolean isRegisterAccount(String input) {
		Logger2.debug("FindPasswordInputDlg","to check username for register +++++++ " + input);
		if (TextUtils.isEmpty(input)) {
			return false;
		} else {
			if (input.length() < minNameLength) {
				return false;
			} else {
			    if(TextUtils.isDigitsOnly(input)) {
					return false;
				}
			    
			    // Uppercasing first makes the prefix test ignore case.
			    if(input.toUpperCase(Locale.getDefault()).startsWith("360U")){
			    	return false;
			    }  
				if (LoginReporter.isEmail(input)) {
					if (input.length() > 100) {
						return false;
					} else {
						return true;
					}
				} else {
					if (input.length() > 14) {
						return false;
					} else {
						if (!LoginReporter.isValidName(input)) {
							return false;
						} else {
							return true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps known server errno values to localized strings. Any other value falls back to
	 * defaultMessage, which is "" when the reply had no errmsg; the caller then keeps its own
	 * default text.
	 */
	private String getErrorMessage(int errno, String defaultMessage) {
		StringKey errorId = null;
		String error = "";
		switch (errno) {
		case 1030:
			errorId = StringKey.serverret_account_empty;
			break;
		case 1034:
			errorId = StringKey.serverret_account_length;
			break;
		case 1036:
			errorId = StringKey.serverret_account_not_exist;
			break;
		case 1350:
			errorId = StringKey.serverret_smscode_empty;
			break;
		case 1351:
			errorId = StringKey.serverret_smscode_wrong;
			break;
		case 1353:
			errorId = StringKey.serverret_smscode_wrong_toomuch_times;
			break;
		case 1090:
			errorId = StringKey.serverret_pwd_set_toomuch_times;
			break;
		default:
			break;
		}
		if (errorId != null) {
			error = LoginStrings.get(errorId);
		} else {
			error = defaultMessage;
		}
		return error;
	}
	
	/**
	 * Applies the themed background, fixes the width at 320dp, centers the children, and then
	 * builds the view tree.
	 */
	private void init() {
		this.setBackgroundDrawable(skinManager.getDrawable(-1073741784));
		int rootWidth = NetworkUtil.dipToPx(activity, 320);
		LayoutParams linearRootParams = new LayoutParams(rootWidth,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(linearRootParams);
		this.setGravity(Gravity.CENTER);
		buildLayout(activity);
	}
	
	/**
	 * Clearing the field matters: showError only builds a new holder when errorLayout is null.
	 */
	private void hideError() {
		if(errorLayout != null) {
			contentLayout.removeView(errorLayout);
			errorLayout = null;
		}
	}
	
	/**
	 * If an error is already shown, the existing tip is found by id 10001 and only its text is
	 * replaced, so repeated errors never stack. Otherwise a holder is placed above the account
	 * input row, with a negative bottom margin that pulls it down toward the row. The text starts
	 * invisible and a posted runnable reveals it once the view has been attached and laid out.
	 */
	private void showError(String error) {
		
		if(errorLayout != null) {
			TextView tip = (TextView)errorLayout.findViewById(10001);
			tip.setText(error);
			return;
		}
		
		RelativeLayout layout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This rule depends on the input row carrying this id, which createAccountInput sets
		// during construction, before any error can be shown.
		layoutParams.addRule(RelativeLayout.ABOVE, DialogViewId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
		layoutParams.bottomMargin = NetworkUtil.dipToPx(activity, -14);
		contentLayout.addView(layout, layoutParams);
		
		final TextView tip = new TextView(activity);
		tip.setId(10001);
		tip.setText(error);
		int errorTextColor = Color.parseColor("#e46052");
		tip.setTextColor(errorTextColor);
		skinManager.applyTextColor(tip, -1073741760);
		tip.setPadding(4, 0, 4, 0);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
		RelativeLayout.LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addView(tip, tipParams);
		
		tip.setVisibility(View.INVISIBLE);
		tip.post(new Runnable() {
			@Override
			public void run() {
				tip.setVisibility(View.VISIBLE);
			}
		});
		
		errorLayout = layout;
	}
	
	/**
	 * Skips work unless forced or userExist differs from inputValid. createFirstChoiceView calls
	 * it with (false, true) to set the initial text. Each text change calls (false, false), which
	 * only acts when the tip was in the "exists" state. An errno 1036 reply for a non-phone
	 * account calls (true, false). For example, if the server answers 1036 for "abc", the tip
	 * switches, and typing one more character switches it back to tip1_1.
	 */
	private void updateTip(boolean userExist, boolean force) {
		if(!force && (inputValid == userExist)) {
			return;
		}
		inputValid = userExist;
		if(userExist) {
			String username = accountInput.getText().toString();
			// The register link is offered only when the typed name could itself be registered;
			// otherwise a plain text tip is shown.
			if(isRegisterAccount(username)) {
				String content = LoginStrings.get(StringKey.find_pwd_input_tip1_2);
				SpannableString spanText = new SpannableString(content);
				LinkSpan link = new LinkSpan(Color.BLACK, 1, -1);
				// Clicks on this span reach LinkSpan.onClick with firstChoiceView as the widget,
				// which leads to goToRegister.
				NetworkUtil.setSpan(firstChoiceView, spanText,link,12,16,11,17);
			} else {
				String content = LoginStrings.get(StringKey.find_pwd_input_tip1_3);
				firstChoiceView.setText(content);
			}
		} else {
			String content = LoginStrings.get(StringKey.find_pwd_input_tip1_1);
			firstChoiceView.setText(content);
		}
	}
	
	/**
	 * The content views chain vertically through RelativeLayout BELOW rules keyed on view ids:
	 * title, first tip, input row, submit row, second tip. The close button is added to this root
	 * instead of contentLayout, so it is positioned against the outer panel.
	 */
	private void buildLayout(Context context) {
		int padding = NetworkUtil.dipToPx(context, 16);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = padding;
		params.rightMargin = padding;
		params.topMargin = padding;
		params.bottomMargin = padding;
		
		contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(params);
		this.addView(contentLayout);
		contentLayout.addView(createTitleView(context));
		contentLayout.addView(createFirstChoiceView(context));
		contentLayout.addView(createAccountInput(context));
		contentLayout.addView(createSubmitLayout(context));
		contentLayout.addView(createSecondChoiceView(context));
		this.addView(createCloseButton(context));
	}
	
	/**
	 * Uses the shared clickListener, which tells resultCallback to switch to state 2.
	 */
	private View createCloseButton(Context context) {
		RelativeLayout.LayoutParams params = new LayoutParams(NetworkUtil.dipToPx(context, 20), NetworkUtil.dipToPx(context, 28));
		params.addRule(RelativeLayout.ALIGN_LEFT);
		params.leftMargin = NetworkUtil.dipToPx(context, 12);
		params.topMargin = NetworkUtil.dipToPx(context, 16);
		closeButton = new ImageView(context);
		closeButton.setLayoutParams(params);
		closeButton.setOnClickListener(clickListener);
		int p = NetworkUtil.dipToPx(context, 4);
		closeButton.setPadding(p, p, p, p);
		closeButton.setScaleType(ScaleType.FIT_XY);
		skinManager.applyBackground(closeButton, 1073741882, 1073741883, 1073741883);
		return closeButton;
	}
	
	/**
	 * A bold centered title above a 2px themed divider line.
	 */
	private View createTitleView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = NetworkUtil.dipToPx(context, 6);
		params.bottomMargin = NetworkUtil.dipToPx(context, 15);
		layout.setLayoutParams(params);
		layout.setId(DialogViewId.FIND_PWD_INPUT_TITLE_ID.ordinal());
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tilte = new TextView(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER_HORIZONTAL;
		tilte.setLayoutParams(params1);
		tilte.setGravity(Gravity.CENTER);
		tilte.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		tilte.setTextColor(0xff333333);
		TextPaint tp = tilte.getPaint(); 
		tp.setFakeBoldText(true);
		tilte.setText(LoginStrings.get(StringKey.findpwd_dlg_title));
		layout.addView(tilte);
		
		ImageView splitLine = new ImageView(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		params2.topMargin = NetworkUtil.dipToPx(context, 15);
		splitLine.setLayoutParams(params2);
		splitLine.setScaleType(ScaleType.FIT_XY);
		skinManager.applyBackground(splitLine, 1073741885);
		layout.addView(splitLine);
		return layout;
	}
	
	/**
	 * firstChoiceView must be assigned before the forced updateTip call, because updateTip writes
	 * its text.
	 */
	private LinearLayout createFirstChoiceView(Context context) {
		LayoutParams paramsLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsLayout.addRule(RelativeLayout.BELOW,DialogViewId.FIND_PWD_INPUT_TITLE_ID.ordinal());
		firstChoiceView = new TextView(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(paramsLayout);
		layout.setId(DialogViewId.FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID.ordinal());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.TOP);
		firstChoiceView.setGravity(Gravity.CENTER_VERTICAL);
		firstChoiceView.setTextColor(Color.BLACK);
		firstChoiceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		updateTip(false,true);
		layout.addView(firstChoiceView);

		return layout;
	}
	
	/**
	 * Builds one row: a label, the input (zero width with weight 1, so it takes the remaining
	 * space), and a clear button.
	 */
	private LinearLayout createAccountInput(final Context context) {
		RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, NetworkUtil.dipToPx(context, 47));
		paramsLayout.addRule(RelativeLayout.BELOW, DialogViewId.FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID.ordinal());
		paramsLayout.topMargin = NetworkUtil.dipToPx(context, 10);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(paramsLayout);
		layout.setId(DialogViewId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
		LinearLayout.LayoutParams paramsInput = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		paramsInput.weight = 1;
		LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
		layout.setPadding(NetworkUtil.dipToPx(context, 5), 0, 0, 0);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView pwdText = new TextView(context);
		pwdText.setTextColor(Color.BLACK);
		pwdText.setText(LoginStrings.get(StringKey.find_pwd_input_edit_txt));
		pwdText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		layout.addView(pwdText,paramsText);
		
		accountInput = new CustEditText(context);
		accountInput.setTextColor(Color.BLACK);
		accountInput.setSingleLine(true);
		accountInput.setHintTextColor(Color.LTGRAY);
		accountInput.setHint(LoginStrings.get(StringKey.find_pwd_input_edit_hint));
		accountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		accountInput.setBackgroundColor(Color.TRANSPARENT);
		accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
		accountInput.setPadding(NetworkUtil.dipToPx(activity, 10), 0, 0, 0);
		accountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		accountInput.initInputStyle();
		accountInput.refreshInputStyle();
		accountInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or the Enter key (IME_NULL) submits. When a key event exists, only
				// ACTION_UP submits, so one key press does not submit twice. Empty input is
				// consumed and ignored.
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_NULL)) {
					if (event != null) {
						if (event.getAction() != KeyEvent.ACTION_UP) {
							return true;
						}
					}
					String textContent = accountInput.getText().toString();
					if (TextUtils.isEmpty(textContent)) {
						return true;
					}
					submit();
					return true;
				}
				return false;
			}
		});
		
		accountInput.initFocusStyle();
		accountInput.refreshFocusStyle();
		// fillAccount's requestFocus depends on this listener to raise the soft keyboard.
		accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					activity.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(accountInput, 1);
					}
				}
			}
		});
		layout.addView(accountInput, paramsInput);
		int padding = NetworkUtil.dipToPx(context, 8);
		// Clear button, hidden until there is text; a click removes the error and empties the
		// input.
		final ImageView cancel = new ImageView(context);
		skinManager.applyBackground(cancel, 1073741841);
		cancel.setVisibility(View.GONE);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideError();
				accountInput.setText("");
			}
		});
		layout.addView(cancel, new LinearLayout.LayoutParams(
				NetworkUtil.dipToPx(context, 34), NetworkUtil.dipToPx(context, 34)));
		cancel.setPadding(padding, padding, padding, padding);
		
		accountInput.initStyle();
		accountInput.refreshStyle();
		
		// onTextChanged shows the clear button only while there is text. afterTextChanged hides
		// the error only when text remains, because clearing through the cancel button already
		// hides it. The tip is reset on every edit.
		accountInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!TextUtils.isEmpty(s)) {
					cancel.setVisibility(View.VISIBLE);
				}else {
					cancel.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s)) {
					hideError();
				}
				updateTip(false,false);
			}
		});
		
		return layout;
	}
	
	/**
	 * The submit button uses the shared clickListener, which calls submit.
	 */
	private LinearLayout createSubmitLayout(Context context) {
		RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsLayout.addRule(RelativeLayout.BELOW,DialogViewId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
		paramsLayout.topMargin = NetworkUtil.dipToPx(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(paramsLayout);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.setId(DialogViewId.FIND_PWD_INPUT_CHECK_PHONENUMBER_ID.ordinal());
		
		submitButton = new CustButton(context);
		LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				NetworkUtil.dipToPx(activity, 47));
		submitButton.setLayoutParams(paramsButton);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setTextColor(Color.WHITE);
		submitButton.setText(LoginStrings.get(StringKey.find_pwd_input_btn_txt));
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
		submitButton.initStyle();
		submitButton.refreshStyle();
		submitButton.setOnClickListener(this.clickListener);
		skinManager.applyBackground(submitButton, -1073741778, -1073741777, -1073741777);
		layout.addView(submitButton);

		return layout;
	}
	
	/**
	 * The second tip's link is handled in LinkSpan.onClick, which opens the appeal page for the
	 * current input.
	 */
	private LinearLayout createSecondChoiceView(Context context) {
		RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsLayout.addRule(RelativeLayout.BELOW, DialogViewId.FIND_PWD_INPUT_CHECK_PHONENUMBER_ID.ordinal());
		paramsLayout.topMargin = NetworkUtil.dipToPx(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(paramsLayout);
		layout.setId(DialogViewId.FIND_PWD_INPUT_SECOND_CHOICE_ID.ordinal());
		layout.setGravity(Gravity.TOP);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		secondChoiceView = new TextView(context);
		secondChoiceView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		secondChoiceView.setGravity(Gravity.CENTER_VERTICAL);
		secondChoiceView.setTextColor(Color.BLACK);
		secondChoiceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		String text = LoginStrings.get(StringKey.find_pwd_input_tip2);
		SpannableString spanText = new SpannableString(text);
		LinkSpan link = new LinkSpan(Color.BLACK, 1, -1);
		NetworkUtil.setSpan(secondChoiceView, spanText,link,9,13,8,14);
		layout.addView(secondChoiceView);
		layout.setPadding(0, 0, 0, NetworkUtil.dipToPx(context, 10));
		
		return layout;
	}
	
	public void setManualLoginProgress(ManualLoginProgress progress) {
		this.progress = progress;
	}
	
	/**
	 * Shared by the submit and close buttons and tells them apart by identity; any other view is
	 * ignored.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(submitButton == v) {
				//提交账号
				submit();
			} else if(closeButton == v ) {
				if(null!=resultCallback){
					resultCallback.switchStateWithData(2, null);
				}
			}
		}
	};
	
	/**
	 * Relaunches the current activity class with the original launch extras plus register extras,
	 * for a result. It then reports that the register screen was shown.
	 */
	private void goToRegister(String account) {
		resultCallback.refreshCurrentView();
		
		Intent registerIntent = new Intent(activity, activity.getClass());
		registerIntent.putExtras(launchIntent.getExtras());
		registerIntent.putExtra("function_code", 259);
		registerIntent.putExtra("register_name", account);
		registerIntent.putExtra("callback_id", 0L);
		registerIntent.putExtra("is_in_sdk_call", true);
		activity.startActivityForResult(registerIntent, 102);
		ActionReporter.report(activity, "360sdk_login_reg_ui_show");
	}
	
	/**
	 * Local checks come first: a network check, then empty input, then length outside 2..100.
	 * Phone-like input must be exactly 11 characters and pass isValidPhone, and anything else goes
	 * through checkUsername. For example, "1380000" looks like a phone number but has 7
	 * characters, so it gets the length error. Only input that passes hides the keyboard, shows
	 * progress and starts the lookup.
	 */
	private void submit() {
		if(!NetworkUtil.checkNetwork(activity,LoginStrings.get(StringKey.network_not_connected),appId)){
			return;
		}
		String account = accountInput.getText().toString();
		// Clearing here stops a number from a previous submit from sending an SMS for the new
		// account.
		phoneNumber = "";
		if(TextUtils.isEmpty(account)) {
			StringKey errorId = StringKey.serverret_account_empty;
			String error = LoginStrings.get(errorId);
			showError(error);
		}else if(account.length() < 2 || account.length() > 100) {
			StringKey errorId = StringKey.serverret_account_length;
			String error = LoginStrings.get(errorId);
			showError(error);
		}else {
			boolean isPhoneNumber = NetworkUtil.isPhoneNumber(account);
			if(isPhoneNumber) {
				if(account.length() != 11){
					StringKey errorId = StringKey.serverret_account_length;
					String error = LoginStrings.get(errorId);
					showError(error);
					return;
				}
				if(!NetworkUtil.isValidPhone(account)) {
					StringKey errorId = StringKey.serverret_account_format_wronge;
					String error = LoginStrings.get(errorId);
					showError(error);
					return;
				}
			}else {
				boolean vaild = checkUsername(account);
				if(!vaild) {
					return;
				}
			}
			NetworkUtil.hideSoftInput(activity);
			progress.show("正在验证...");
			AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {
				
				// Runs off the UI thread. Any exception is logged and null is returned, and
				// onPostExecute treats null as an empty reply.
				@Override
				protected String doInBackground(Void... arg0) {
					try {
						String url = ProfileUtils.getAccountInfoUrl(activity,
								account, "q", IntentParams.fromIntent(launchIntent));
						return ServerAgent.fetchWithParam(activity, url, null);
					} catch (Exception e) {
						Logger2.error("FindPasswordInputDlg", "find pwd request error!", e);
					}
					return null;
				}

				// Runs on the UI thread. Outcomes: errno 0 with a bound number leads to the SMS
				// request; errno 0 without one opens the appeal page. errno 1036 for a non-phone
				// account only switches the tip. Any other nonzero errno shows a mapped or server
				// message. A parse failure shows a toast instead of an inline error.
				@Override
				protected void onPostExecute(String resultUTF8) {
					// With an empty or null reply these defaults stay, so the generic failure text
					// is shown below.
					int errno = -1;
					String error = "验证失败";
					if (!TextUtils.isEmpty(resultUTF8)) {
						try {
							JSONObject json = new JSONObject(resultUTF8);
							errno = json.getInt("errno");
							if(errno == 0) {
								error = "该帐号未绑定手机号码";
								String dataInfo = json.getString("data");
								if(!TextUtils.isEmpty(dataInfo)) {
									JSONObject dataJsonObj = new JSONObject(dataInfo);
									String secmobileInfo = dataJsonObj.getString("secmobile");
									if(!TextUtils.isEmpty(secmobileInfo)) {
										JSONObject phoneObj = new JSONObject(secmobileInfo);
										phoneNumber = phoneObj.getString("number");
									}
								}
								// The account exists but has no bound number, so the appeal page
								// opens and the method returns without showing the default
								// message.
								if(TextUtils.isEmpty(phoneNumber)) {
									progress.hide();
									String account = accountInput.getText().toString();
									String appealUrl = ErrorMessages.getAppealUrl(activity, account);
									NetworkUtil.openUrl(activity, appealUrl);
									return;
								}
							} else {
								progress.hide();
								// A 1036 reply for a phone-like account is not handled here and
								// falls through to the mapped "account not exist" message.
								if(1036 == errno) {
									if (!NetworkUtil.isPhoneNumber(accountInput.getText().toString())) {
										updateTip(true,false);
										return ;
									}
								}
								String serverErrMsg = json.optString("errmsg");
								String msg = getErrorMessage(errno, serverErrMsg);
								if(!TextUtils.isEmpty(msg)) {
									error = msg;
								}
							}
						}catch (Exception e) {
							Logger2.error("FindPasswordInputDlg", "find pwd res error!", e);
							error = "";
							ToastUtils.show(activity, LoginStrings.get(StringKey.io_exception), Toast.LENGTH_SHORT,Gravity.BOTTOM);
						}
					} 
					
					// Progress stays up during the SMS request and is hidden in its callback. On
					// errno 0, state 11 gets the phone and the account as typed at callback time;
					// otherwise the server's errmsg is shown inline.
					if(!TextUtils.isEmpty(phoneNumber)) {
						SmsCodeRequest smsCodeRequest = new SmsCodeRequest(
								activity, appId);
						smsCodeRequest.send(1, phoneNumber,
								SmsCodeRequest.SendMode.AccountExist,
								new SmsResultCallback() {

									@Override
									public void onResult(String resultUTF8) {
										 progress.hide();
										 try {
											JSONObject json = new JSONObject(
													resultUTF8);
											int errno = json.getInt("errno");
											if (errno == 0) {
												Map data = new HashMap();
												data.put("phone_number",
														phoneNumber);
												data.put("login_account",
														accountInput.getText()
																.toString());
												resultCallback.switchStateWithData(11,
														data);
											} else {
												String errmsg = json
														.getString("errmsg");
												showError(errmsg);
											}
										} catch (Exception e) {
											Logger2.error("FindPasswordInputDlg", "find pwd res2 error!", e);
											ToastUtils.show(activity, LoginStrings.get(StringKey.io_exception), Toast.LENGTH_SHORT,Gravity.BOTTOM);
										}
									}
								});
					}else {
						// error is empty only after a parse failure, in which case the toast has
						// already been shown.
						progress.hide();
						if(!TextUtils.isEmpty(error)) {
							showError(error);
						}
					}
					
				}
			};
			task.execute();
		}
	}
	
	/**
	 * Clickable span that draws in the given color, with no underline and a transparent
	 * background; its onClick branches on which tip view was clicked.
	 */
	private class LinkSpan extends BaseClickableSpan {

		private int textColor = Color.BLACK;

		public LinkSpan(int textColor, int style, int flags) {
			super(style, flags);
			this.textColor = textColor;
		}

		@Override
		public void onClick(View widget) {
			// One span class serves both tips, and the TextView it was clicked in decides the
			// action. Only the appeal link checks the network first.
			if (secondChoiceView == widget) {
				
				if(!NetworkUtil.checkNetwork(activity,LoginStrings.get(StringKey.network_not_connected),appId)){
					Logger2.debug("FindPasswordInputDlg","net work inavailable return");
					return;
				}
				
				String account = accountInput.getText().toString();
				String appealUrl = ErrorMessages.getAppealUrl(activity, account);
				NetworkUtil.openUrl(activity, appealUrl);
				
			}else if(firstChoiceView == widget) {
				String account = accountInput.getText().toString();
				if(account == null) account = "";
				goToRegister(account);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(textColor);// 字体颜色
			ds.setUnderlineText(false);// 去掉字体下划线
			ds.bgColor = Color.TRANSPARENT;// 背景颜色
		}
	}
}
