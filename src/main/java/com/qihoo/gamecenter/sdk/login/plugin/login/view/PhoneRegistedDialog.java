/*
 * Builds a dialog-style panel used in a login flow after a phone login reports that the number
 * already has an account, letting the user either keep the existing password or set a new one
 * before entering. The panel stacks a title, an account line, an explanatory tip, a password row
 * and a confirm button, each placed with RelativeLayout BELOW rules keyed on DialogViewId
 * ordinals. Typing in the password field posts message 101 to PwdTipHandler, which shows length
 * tips, while the confirm button or the keyboard's done action calls submitNewPassword. An empty
 * password hands the stored account and token to loginCallback in state 2, while a valid new
 * password is sent through an AsyncTask to a reset URL and, on errno 0, the account and new
 * password go to the same callback. showWithData must supply the account and token, and
 * setManualLoginProgress must be called before a reset can be submitted.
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
import android.text.InputType;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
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
 * A RelativeLayout that acts as one page of the login flow, shown and hidden through LoginView's
 * show and hide by toggling its own visibility.
 */
public class PhoneRegistedDialog extends RelativeLayout implements LoginView {

    /**
     * Tips shown when the password is too long or too short.
     */
    private static String[] pwdTips = new String[2];

    static {
        // Built once when the class loads: index 0 holds the too-long tip formatted with 20 and
        // index 1 the too-short tip formatted with 6, the same limits used by the LengthFilter,
        // the hint, submitNewPassword and PwdTipHandler, so all of them must change together.
        pwdTips[0] = String.format(LoginStrings.getString(LoginStrings.StringKey.reg_pwd_too_long), 20);
        pwdTips[1] = String.format(LoginStrings.getString(LoginStrings.StringKey.reg_pwd_too_short), 6);
    }

    /**
     * The handler binds to the looper of the thread that constructs this view, so length tips
     * queued from text changes run on that thread after the current edit finishes.
     */
    private Handler tipHandler = new PwdTipHandler(this);
    private RelativeLayout contentLayout;

    private String pageTag;

    private TextView accountView;

    private CustEditText passwordInput;

    private CustButton confirmButton;

    private Activity activity;

    private ThemeManager skinHelper;

    /**
     * Account and temporary token stay null until showWithData fills them; both are used by the
     * token-login path and by the reset request.
     */
    private String tokenLoginAccount = null;
    private String tokenLoginToken = null;
    /**
     * hide checks this for null, but the reset path in submitNewPassword calls show and hide on it
     * directly, so it must be set before a password can be submitted.
     */
    private ManualLoginProgress loginProgress;

    /**
     * Receives switchStateWithData(2, data) on both successful paths: token login and login after
     * a password reset.
     */
    private LoginListener loginCallback;

    /**
     * Passed to IntentParams.fromIntent when the reset URL is built.
     */
    private Intent intent;

    public PhoneRegistedDialog(final Activity activity, final String pageTag, Intent intent, LoginListener loginCallback) {
        super(activity);

        this.activity = activity;
        this.pageTag = pageTag;
        this.intent = intent;
        this.loginCallback = loginCallback;
        this.skinHelper = ThemeManager.getInstance(this.activity);
        initialize();
    }

    /**
     * Replaces errmsg only for the listed server codes, for example 105000 and 105001 both map to
     * serverret_login_failed; any other code keeps the server's errmsg, and if that is empty
     * onPostExecute falls back to reg_set_pwd_fail.
     */
    private String getErrorMessage(int errno, String errmsg) {
        switch (errno) {
            case 1030:
                errmsg = LoginStrings.getString(LoginStrings.StringKey.serverret_phonenum_empty);
                break;
            case 1034:
                errmsg = LoginStrings.getString(LoginStrings.StringKey.serverret_phone_length);
                break;
            case 222:
                errmsg = LoginStrings.getString(LoginStrings.StringKey.serverret_account_invalid);
                break;
            case 105000:
            case 105001:
                errmsg = LoginStrings.getString(LoginStrings.StringKey.serverret_login_failed);
                break;
            case 221:
                errmsg = LoginStrings.getString(LoginStrings.StringKey.serverret_account_disabled);
                break;
            default:
                break;
        }
        return errmsg;
    }

    /**
     * Creates the single content container with 16dp margins on every side and adds the five rows;
     * each row positions itself with a BELOW rule on the previous row's ID, so their relative
     * order comes from those rules rather than the order of addView calls.
     */
    private void initLayout(Context context) {
        int subviewMargin = NetworkUtil.dip2px(context, 16); // set sub-view margin
        // accord to density

        // set contentView layout params
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewParams.leftMargin = subviewMargin;
        viewParams.rightMargin = subviewMargin;
        viewParams.topMargin = subviewMargin;
        viewParams.bottomMargin = subviewMargin;

        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(viewParams);

        addView(contentLayout);
        contentLayout.addView(createTitleView(context));
        contentLayout.addView(createAccountView(context));
        contentLayout.addView(createTipsView(context));
        // The password row's text watcher uses confirmButton, which only exists after
        // createButtonRow below; this works because the watcher fires on edits, which happen after
        // construction.
        contentLayout.addView(createPasswordRow(context));
        contentLayout.addView(createButtonRow(context));
    }

    /**
     * The container of the current error tip; it is non-null exactly while a tip is on screen, and
     * hideTip removes and nulls it.
     */
    private View tipLayout;

    /**
     * Only one tip exists at a time: when one is shown its TextView is found by ID 10001 and its
     * text swapped, otherwise a new container is built above the password row and added to
     * contentLayout.
     */
    private void showTip(String tip) {
        if (tipLayout != null) {
            TextView textView = (TextView) tipLayout.findViewById(10001);
            textView.setText(tip);
        } else {
            RelativeLayout layout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Anchors the tip directly above the password row, whose ID is set in
            // createPasswordRow.
            params.addRule(RelativeLayout.ABOVE, DialogViewId.PHONE_REGISTED_VIEW_ID.ordinal());
            contentLayout.addView(layout, params);

            TextView tipView = new TextView(activity);
            // The reuse branch of showTip looks the view up by this same ID, so the two values
            // must match.
            tipView.setId(10001);
            tipView.setText(tip);
            tipView.setTextColor(Color.parseColor("#e46052"));
            skinHelper.applySkin(tipView, -1073741760);
            tipView.setPadding(4, 0, 4, 0);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SIZE_TIP);
            RelativeLayout.LayoutParams tipViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(tipView, tipViewParams);

            // made visible on the next UI pass
            tipView.setVisibility(View.INVISIBLE);
            tipView.post(new Runnable() {
                @Override
                public void run() {
                    tipView.setVisibility(View.VISIBLE);
                }
            });

            tipLayout = layout;
        }
    }

    /**
     * Centered title whose ID anchors the account line below it.
     */
    private TextView createTitleView(Context context) {
        TextView layoutView = new TextView(context);

        // set layout params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = NetworkUtil.dip2px(context, 6);
        layoutParams.bottomMargin = NetworkUtil.dip2px(context, 18);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutView.setLayoutParams(layoutParams);

        layoutView.setId(DialogViewId.PHONE_REGISTED_TITLE_ID.ordinal());
        layoutView.setGravity(Gravity.CENTER);
        layoutView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SIZE_NORMAL);
        layoutView.setTextColor(0xff333333);
        layoutView.getPaint().setFakeBoldText(true);
        layoutView.setText(LoginStrings.getString(LoginStrings.StringKey.phonenumused_dlg_title));

        return layoutView;
    }

    /**
     * Kept in a field because showWithData later rewrites its text as the label plus the account;
     * until then it shows only the label.
     */
    private TextView createAccountView(Context context) {
        accountView = new TextView(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.PHONE_REGISTED_TITLE_ID.ordinal());
        accountView.setLayoutParams(layoutParams);

        accountView.setId(DialogViewId.PHONE_REGISTED_ACCOUNT_ID.ordinal());
        accountView.setGravity(Gravity.CENTER_VERTICAL);
        accountView.setText(LoginStrings.getString(LoginStrings.StringKey.reg_phone_account));
        accountView.setTextColor(0xff000000);
        accountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SIZE_NORMAL);

        return accountView;
    }


    /**
     * Static explanatory text below the account line; its ID anchors the password row.
     */
    private TextView createTipsView(Context context) {
        TextView layoutView = new TextView(context);

        // set layout params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = NetworkUtil.dip2px(context, 16);
        layoutParams.bottomMargin = NetworkUtil.dip2px(context, 8);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.PHONE_REGISTED_ACCOUNT_ID.ordinal());
        layoutView.setLayoutParams(layoutParams);

        layoutView.setId(DialogViewId.PHONE_REGISTED_TIPS_ID.ordinal());
        layoutView.setGravity(Gravity.CENTER_VERTICAL);
        layoutView.setText(LoginStrings.getString(LoginStrings.StringKey.reg_phone_used_dlg_tip));

        layoutView.setTextColor(Color.parseColor("#666666"));
        layoutView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SIZE_NORMAL);

        return layoutView;
    }

    /**
     * Applies the themed background and a fixed 320dp width with wrapped height before building
     * the child views.
     */
    private void initialize() {
        // init the dialog self
        setBackgroundDrawable(skinHelper.getDrawable(-1073741784));
        setLayoutParams(new RelativeLayout.LayoutParams(NetworkUtil.dip2px(activity, 320), RelativeLayout.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);

        initLayout(activity);
    }

    /**
     * Besides hiding itself, closes any progress indicator and removes the current tip so a later
     * show does not display a stale message; the typed password is not cleared.
     */
    @Override
    public void hide() {
        setVisibility(GONE);
        if (loginProgress != null) {
            loginProgress.hide();
        }
        hideTip();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }


    /**
     * One 47dp-high horizontal row: a label, the password field taking the remaining width, and a
     * 20dp clear icon; its ID anchors both the tip (ABOVE) and the button row (BELOW).
     */
    private LinearLayout createPasswordRow(Context context) {
        RelativeLayout.LayoutParams infoBackGroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, NetworkUtil.dip2px(context, 47));
        infoBackGroundParams.addRule(RelativeLayout.BELOW, DialogViewId.PHONE_REGISTED_TIPS_ID.ordinal());
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(infoBackGroundParams);
        layout.setId(DialogViewId.PHONE_REGISTED_VIEW_ID.ordinal());

        // Zero width with weight 1 makes the field fill all space left between the label and the
        // clear icon.
        LinearLayout.LayoutParams edit_param = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        edit_param.weight = 1;

        LinearLayout.LayoutParams password_name_params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        layout.setPadding(NetworkUtil.dip2px(context, 5), 0, NetworkUtil.dip2px(context, 8), 0);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView name = new TextView(context);
        name.setTextColor(0xFF000000);
        name.setText(LoginStrings.getString(LoginStrings.StringKey.reset_pwd_newpwd_txt));
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SIZE_NORMAL);
        layout.addView(name, password_name_params);

        passwordInput = new CustEditText(context);
        passwordInput.setTextColor(Color.BLACK);
        passwordInput.setSingleLine(true);
        passwordInput.setHintTextColor(Color.LTGRAY);
        passwordInput.setHint(String.format(LoginStrings.getString(LoginStrings.StringKey.reg_pwd_hint), 6, 20));
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SIZE_NORMAL);
        passwordInput.setBackgroundColor(0);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordInput.setPadding(NetworkUtil.dip2px(activity, 10), 0, 0, 0);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.initEditorAction();
        passwordInput.enableEditorAction();
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done action submits only when the field is not empty; when a KeyEvent is
                // attached only its ACTION_UP submits, so one key press does not submit on both
                // down and up. Returning true consumes the action even when nothing is sent, so an
                // empty field does nothing here, unlike the button.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (event != null) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                                submitNewPassword();
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                            submitNewPassword();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        passwordInput.initFocusListener();
        passwordInput.enableFocusListener();
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, sets the window to show the soft keyboard and asks the input
                // method to open it for this field.
                if (hasFocus) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });

        layout.addView(passwordInput, edit_param);

        final ImageView passwordDel = new ImageView(context);
        skinHelper.applySkin(passwordDel, 1073741841);
        passwordDel.setVisibility(GONE);
        // Clearing the text also fires onTextChanged with empty text, which hides this icon again
        // and restores the start-game button label.
        passwordDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        passwordInput.setText("");
                        hideTip();
                    }
                }
        );
        layout.addView(passwordDel, new LinearLayout.LayoutParams(NetworkUtil.dip2px(context, 20), NetworkUtil.dip2px(context, 20)));

        // limit the password length to 20
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        // Caps input at 20 characters, matching the upper password limit.
        passwordInput.setFilters(filters);

        passwordInput.initTextWatcher();
        passwordInput.enableTextWatcher();

        // handle password input checkState
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any pending length check is cancelled and a new one queued with the current
                // text, so only the latest text is checked.
                tipHandler.removeMessages(101);
                if (!TextUtils.isEmpty(s)) {
                    // For example, typing "abc" queues message 101; the handler sees length 3,
                    // below 6, and shows pwdTips[1]. The button label also switches between the
                    // reset-and-start and plain start texts, matching which branch
                    // submitNewPassword will take.
                    Message message = tipHandler.obtainMessage(101, s);
                    tipHandler.sendMessage(message);
                    passwordDel.setVisibility(View.VISIBLE);
                    confirmButton.setText(LoginStrings.getString(LoginStrings.StringKey.reg_resetpwd_start_game));
                } else {
                    passwordDel.setVisibility(View.GONE);
                    confirmButton.setText(LoginStrings.getString(LoginStrings.StringKey.reg_start_game));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged for the same edit: for empty text or a length from 6 to
                // 20, for example "abcdef", it cancels the message just queued and removes any
                // tip, so only out-of-range lengths keep their pending check.
                if (TextUtils.isEmpty(s.toString()) || (s.length() <= 20 && s.length() >= 6)) {
                    tipHandler.removeMessages(101);
                    hideTip();
                }

                if (!TextUtils.isEmpty(s.toString())) {
                    // filterInput returns a replacement Editable, or null when nothing is
                    // replaced; setText fires this watcher again with the new text, and the cursor
                    // is moved to its end.
                    Editable editable = LoginReporter.filterInput(s);
                    if (editable != null) {
                        passwordInput.setText(editable);
                        passwordInput.setSelection(editable.length());
                    }
                }
            }


        });
        return layout;
    }

    /**
     * Returns at once when checkNetwork reports no connection, using the not-connected string and
     * pageTag. Otherwise there are three outcomes: empty text logs in with the token, invalid or
     * weak text shows a tip, and a valid password starts the reset request.
     */
    private void submitNewPassword() {
        if (!NetworkUtil.checkNetwork(activity, LoginStrings
                .getString(LoginStrings.StringKey.network_not_connected), pageTag)) {
            return;
        }

        String newPassword = passwordInput.getText().toString();
        String tipMessage = null;
        // Lengths from 6 to 20 inclusive pass; for example 5 characters gives the too-short tip
        // formatted with 6, and 21 would give the too-long tip formatted with 20.
        if (!TextUtils.isEmpty(newPassword)) {
            if (newPassword.length() < 6) {
                passwordInput.requestFocus();
                tipMessage = String.format(LoginStrings.getString(StringKey.reg_pwd_too_short), 6);
            } else if (newPassword.length() > 20) {
                passwordInput.requestFocus();
                tipMessage = String.format(LoginStrings.getString(StringKey.reg_pwd_too_long), 20);
            } else {
                // A password that isWeakPassword flags gets the reg_pwd_poor tip and no request is
                // sent.
                boolean checkSimple = LoginReporter.isWeakPassword(newPassword);
                if (!checkSimple) {
                    NetworkUtil.hideSoftInput(activity);
                    // submit the new password
                    loginProgress.show("\u6b63\u5728\u91cd\u7f6e\u5bc6\u7801...");
                    // The background step builds the reset URL from the account, the token, the
                    // MD5 of the new password and the intent parameters, then fetches it; any
                    // exception yields null, which onPostExecute treats as a failure.
                    // onPostExecute runs on the UI thread.
                    new AsyncTask<Void, Integer, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String responseText = null;
                            try {

                                String url = ErrorMessages.getResetPwdUrl(activity, tokenLoginAccount, tokenLoginToken, Md5Util.md5(newPassword), IntentParams.fromIntent(intent));

                                responseText = ServerAgent.fetchWithParam(activity, url, null);
                            } catch (Exception e) {
                                responseText = null;
                            }
                            return responseText;
                        }

                        @Override
                        protected void onPostExecute(String responseText) {
                            // The progress indicator is hidden first, whatever the outcome.
                            loginProgress.hide();

                            String tipMessage = null;
                            if (!TextUtils.isEmpty(responseText)) {
                                try {
                                    JSONObject loginResult = new JSONObject(responseText);
                                    Logger2.log("PhoneRegistedDialog", new Object[]{"modify pwd----HttpServerAgent=" + loginResult});
                                    // getInt throws when errno is missing or not a number, which
                                    // the catch below turns into the generic reset-failure tip.
                                    int errno = loginResult.getInt("errno");
                                    String errmsg = loginResult.optString("errmsg");
                                    if (errno == 0) {
                                        // login success
                                        Map<String, String> data = new HashMap<String, String>();
                                        data.put("login_name", tokenLoginAccount);
                                        data.put("login_pwd", newPassword);
                                        // login type
                                        data.put("login_type", "4");
                                        data.put("is_local_phone_account", "true");
                                        loginCallback.switchStateWithData(2, data);
                                    } else {
                                        // Every failure clears the field, which through the text
                                        // watcher also hides the clear icon and restores the
                                        // button label, then shows the tip.
                                        passwordInput.setText("");
                                        errmsg = getErrorMessage(errno, errmsg);
                                        tipMessage = TextUtils.isEmpty(errmsg) ? LoginStrings.getString(StringKey.reg_set_pwd_fail)
                                                : errmsg;
                                        showTip(tipMessage);
                                    }
                                } catch (Exception ex) {
                                    passwordInput.setText("");
                                    tipMessage = LoginStrings.getString(StringKey.reg_set_pwd_fail);
                                    showTip(tipMessage);
                                }
                            } else {
                                passwordInput.setText("");
                                tipMessage = LoginStrings.getString(StringKey.reg_set_pwd_fail);
                                showTip(tipMessage);
                            }

                        }

                    }.execute();
                    // Skips the showTip call below, which is meant only for the length and
                    // weak-password failures.
                    return;

                } else {
                    passwordInput.requestFocus();
                    tipMessage = LoginStrings.getString(StringKey.reg_pwd_poor);
                }
            }
            // Reached only after a length or weak-password check failed, so tipMessage is set
            // here.
            showTip(tipMessage);
        } else {
            // An empty password keeps the existing one: the stored account and token go to the
            // callback with the same state 2 used after a reset.
            NetworkUtil.hideSoftInput(activity);
            // log in with the account and token
            Map<String, String> data = new HashMap<String, String>();
            data.put("token_login_account", tokenLoginAccount);
            data.put("token_login_token", tokenLoginToken);
            data.put("login_type", "4");
            data.put("is_local_phone_account", "true");
            loginCallback.switchStateWithData(2, data);
        }

    }


    /**
     * Removing and nulling the container makes the next showTip build a fresh one instead of
     * updating a detached view.
     */
    private void hideTip() {
        if (tipLayout != null) {
            contentLayout.removeView(tipLayout);
            tipLayout = null;
        }
    }

    /**
     * Full-width row below the password row with a 16dp top margin and 10dp bottom padding,
     * holding one 47dp-high confirm button.
     */
    private LinearLayout createButtonRow(Context context) {
        LinearLayout layout = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.PHONE_REGISTED_VIEW_ID.ordinal());
        layoutParams.topMargin = NetworkUtil.dip2px(context, 16);
        layout.setLayoutParams(layoutParams);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        confirmButton = new CustButton(context);
        confirmButton.setId(DialogViewId.I_KNOW_VIEW_ID.ordinal());

        // set layout params
        LinearLayout.LayoutParams btnlayoutParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, NetworkUtil.dip2px(activity, 47));
        confirmButton.setLayoutParams(btnlayoutParams);

        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(0xffffffff);
        confirmButton.setText(LoginStrings.getString(LoginStrings.StringKey.reg_start_game));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SIZE_BUTTON);
        confirmButton.initClickListener();
        confirmButton.enableClickListener();
        // The shared listener compares the clicked view with confirmButton, so only this button
        // submits.
        confirmButton.setOnClickListener(buttonClickListener);

        skinHelper.applyButtonBackground(confirmButton, -1073741778, -1073741777,
                -1073741777);

        layout.addView(confirmButton);

        //bottom
        layout.setPadding(0, 0, 0, NetworkUtil.dip2px(context, 10));

        return layout;
    }

    /**
     * Both the button and the keyboard's done action end in submitNewPassword, but only the button
     * submits with an empty field, which takes the token-login path.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (confirmButton == v) {
                submitNewPassword();
            }
        }

    };


    /**
     * Shows the dialog for the registered phone a phone login gave ("token_login_account") and its
     * temporary token ("token_login_token"), which the confirm button logs in or resets with.
     */
    public void showWithData(Map data) {
        // Values are cast to String from a raw Map; if token_login_account is absent the account
        // line shows the label followed by "null", since Java string concatenation turns a null
        // reference into that text.
        setVisibility(VISIBLE);
        tokenLoginAccount = (String) data.get("token_login_account");
        tokenLoginToken = (String) data.get("token_login_token");
        accountView.setText(LoginStrings.getString(LoginStrings.StringKey.reg_phone_account) + tokenLoginAccount);
    }

    /**
     * Must be called before the user can submit a new password, because the reset path uses
     * loginProgress directly.
     */
    public void setManualLoginProgress(ManualLoginProgress loginProgress) {
        this.loginProgress = loginProgress;
    }

    /**
     * Static handler that holds the dialog through an explicit field. For message 101 it reads the
     * text at handling time: a length above 20 shows pwdTips[0], below 6 shows pwdTips[1], and a
     * length from 6 to 20 shows nothing because afterTextChanged has already hidden the tip.
     */
    private static class PwdTipHandler extends Handler {
        private PhoneRegistedDialog dialog;

        public PwdTipHandler(PhoneRegistedDialog dialog) {
            this.dialog = dialog;
        }

        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                String pwd = String.valueOf(msg.obj);
                int len = pwd.length();
                if (len > 20) {
                    dialog.showTip(pwdTips[0]);
                } else if (len < 6) {
                    dialog.showTip(pwdTips[1]);
                }
            }
        }
    }

}
