/*
 * Builds a password-reset panel that takes a code received by SMS and a new password, and submits
 * them to the server. A host first calls showWithData with the phone number, account and wait
 * time, which starts the resend countdown and clears both inputs. Submitting, by the button or the
 * keyboard's done action, checks the inputs locally and then runs an AsyncTask that hashes the
 * password with MD5 and posts it through ServerAgent. Success hands the account and the new
 * password back to the LoginListener as state 2. Failures show a single red tip above one of the
 * input rows. One Handler drives the per-second countdown on the resend button.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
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

import com.qihoo.gamecenter.sdk.common.DialogUtil;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.utils.ServerResponse;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通过短信验证码重置密码
 */
public class ResetPwdWithoutSmsCode extends RelativeLayout implements LoginView {
    /**
     * Supplied later through setManualLoginProgress. submitResetPwd and its result callback use it
     * without a null check, so it must be set before any submit.
     */
    private ManualLoginProgress loadingProgress;
    /**
     * Receives the outcome through switchStateWithData(2, ...). The success path calls it without
     * a null check.
     */
    private LoginListener listener;
    private Activity activity;
    /**
     * Created on the thread that constructs the view and used only for countdown ticks, so
     * removeCallbacksAndMessages(null) in startCountdown cancels nothing but earlier ticks.
     */
    private Handler handler = new Handler();
    /**
     * Theme source for the panel background and for the drawables applied by numeric key below.
     */
    private ThemeManager styleManager;

    /**
     * Inner container holding every row; the tip wrapper is added to it and removed from it.
     */
    private RelativeLayout contentLayout;

    /**
     * Non-null exactly while a tip is on screen. showTip reuses it, and hideTip removes it and
     * sets it back to null.
     */
    private View tipView;//提示文字的外部容器view
    /**
     * 等待短信倒计时(s)
     */
    private int countdown = 120;
    /**
     * Set by showWithData and used for both resending and the reset request. While it is null,
     * submitResetPwd does nothing.
     */
    private String phoneNumber;
    /**
     * Set by showWithData and returned as login_name after a successful reset.
     */
    private String loginAccount;
    /**
     * Launch intent; IntentParams.fromIntent reads its parameters when the reset request is built.
     */
    private Intent intent;
    /**
     * Passed to SmsCodeRequest whenever a new code is requested.
     */
    private String loginParam;
    private CustEditText newPwdEdit;
    private CustEditText smsCodeEdit;

    private CustButton startGameButton;
    /**
     * Disabled while a countdown runs and re-enabled by updateCountdown when it reaches zero.
     */
    private CustButton refetchButton;
    private ImageView closeButton;

    /**
     * Maps server error numbers to localized strings. Any errno not listed, including 1352, keeps
     * the server's errmsg unchanged. For example, errno 1351 yields the serverret_smscode_wrong
     * string whatever errmsg said.
     */
    private String getErrorText(int errno, String errmsg) {
        String text = errmsg;
        switch (errno) {
            case 1030:
                text = LoginStrings.get(LoginStrings.StringKey.serverret_account_empty);
                break;
            case 1034:
                text = LoginStrings.get(LoginStrings.StringKey.serverret_account_length);
                break;
            case 1036:
                text = LoginStrings.get(LoginStrings.StringKey.serverret_account_not_exist);
                break;
            case 1090://密码重试太频繁
                text = LoginStrings.get(LoginStrings.StringKey.serverret_resetpwd_toomuch_times);
                break;
            case 1350:
                text = LoginStrings.get(LoginStrings.StringKey.serverret_smscode_empty);
                break;
            case 1351:
                text = LoginStrings.get(LoginStrings.StringKey.serverret_smscode_wrong);
                break;
            case 1353:
                text = LoginStrings.get(LoginStrings.StringKey.serverret_smscode_wrong_toomuch_times);//验证码输入错误次数过多
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * 显示错误提示
     *
     * @param text   文字
     * @param viewId 输入框id
     */
    private void showTip(String text, int viewId) {
        // Only one tip exists at a time. A later call just replaces the text and keeps the tip
        // above the row it was first anchored to, so hideTip must run first for a tip to appear
        // above a different row.
        if (tipView != null) {
            ((TextView) tipView.findViewById(10001)).setText(text);
            return;
        }
        RelativeLayout tipLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ABOVE, viewId);
        // The negative 14dp bottom margin pulls the wrapper down so it overlaps the top edge of
        // the anchored row.
        layoutParams.bottomMargin = NetworkUtil.dpToPx(activity, -14);
        contentLayout.addView(tipLayout, layoutParams);
        final TextView tip = new TextView(activity);
        // The fixed id 10001 is how the reuse branch at the top of this method finds the TextView
        // again.
        tip.setId(10001);
        tip.setText(text);
        tip.setTextColor(Color.parseColor("#e46052"));
        styleManager.applyDrawable(tip, -1073741760);
        tip.setPadding(4, 0, 4, 0);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tipSize);
        RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLayout.addView(tip, tipLayoutParams);
        // Visibility is switched on in a posted Runnable, so the tip first appears on a later pass
        // of the UI message loop rather than inside this call.
        tip.setVisibility(View.INVISIBLE);
        tip.post(new Runnable() {
            @Override
            public void run() {
                tip.setVisibility(View.VISIBLE);
            }
        });
        tipView = tipLayout;
    }

    /**
     * Removing the view and clearing the field lets the next showTip build a fresh tip, anchored
     * to whichever row that call names.
     */
    private void hideTip() {
        if (tipView != null) {
            contentLayout.removeView(tipView);
            tipView = null;
        }
    }

    /**
     * Restarts the resend countdown. It disables the button, drops any pending tick so two
     * countdowns never run together, and shows the first value at once. For example, 120 shows
     * 120s now and re-enables the button about 120 seconds later; zero or less re-enables it
     * immediately.
     */
    private void startCountdown(int seconds) {
        if (refetchButton == null) return;
        refetchButton.setEnabled(false);
        handler.removeCallbacksAndMessages(null);
        countdown = seconds;
        updateCountdown();
    }

    /**
     * Builds the whole view tree at once. The inputs stay empty and no countdown runs until
     * showWithData is called.
     */
    public ResetPwdWithoutSmsCode(Activity activity, String loginParam, Intent intent, LoginListener listener) {
        super(activity);
        this.activity = activity;
        this.loginParam = loginParam;
        this.intent = intent;
        this.listener = listener;
        this.styleManager = ThemeManager.getInstance(this.activity);
        initView();
    }

    /**
     * Centered title at the top. Its id anchors the SMS-sent line below it.
     */
    private TextView buildTitleView(Context context) {
        TextView resetPwdTitle = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = NetworkUtil.dpToPx(context, 6);
        layoutParams.bottomMargin = NetworkUtil.dpToPx(context, 18);
        resetPwdTitle.setLayoutParams(layoutParams);
        resetPwdTitle.setId(DialogViewId.RESET_PWD_TITLE_ID.ordinal());
        resetPwdTitle.setGravity(Gravity.CENTER);
        resetPwdTitle.setTextColor(0xFF333333);
        resetPwdTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentSize);
        resetPwdTitle.getPaint().setFakeBoldText(true);
        resetPwdTitle.setText(LoginStrings.get(LoginStrings.StringKey.checkphone_resetpwd_dlg_title));
        return resetPwdTitle;
    }

    /**
     * Full-width line under the title saying a code was sent. Its id anchors the SMS code row.
     */
    private TextView buildSmsSentView(Context context) {
        TextView view = new TextView(context);
        RelativeLayout.LayoutParams adapterParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        adapterParams.addRule(RelativeLayout.BELOW, DialogViewId.RESET_PWD_TITLE_ID.ordinal());
        view.setLayoutParams(adapterParams);
        view.setId(DialogViewId.RESET_PWD_SMS_SENDED_ID.ordinal());
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(LoginStrings.get(LoginStrings.StringKey.reset_pwd_sms_send));
        view.setTextColor(0xFF000000);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentSize);
        return view;
    }

    /**
     * Fixes the panel at 320dp wide with wrapping height over the themed background, then builds
     * the rows.
     */
    private void initView() {
        setBackgroundDrawable(styleManager.getDrawable(-1073741784));
        LayoutParams layoutParams = new LayoutParams(NetworkUtil.dpToPx(activity, 320F), LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        this.setGravity(Gravity.CENTER);
        buildLayout(activity);
    }

    /**
     * Every row sits in one RelativeLayout with 16dp margins. The rows form a vertical chain
     * through RelativeLayout.BELOW rules on DialogViewId ordinals: title, sent line, SMS code row,
     * new password row, submit row. Each row's id must therefore be set and distinct for the chain
     * to resolve.
     */
    private void buildLayout(Context context) {
        int layoutMargin = NetworkUtil.dpToPx(context, 16F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutMargin;
        layoutParams.rightMargin = layoutMargin;
        layoutParams.topMargin = layoutMargin;
        layoutParams.bottomMargin = layoutMargin;
        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(layoutParams);
        addView(contentLayout);
        contentLayout.addView(buildTitleView(context));
        contentLayout.addView(buildSmsSentView(context));
        contentLayout.addView(buildSmsCodeRow(context));
        contentLayout.addView(buildNewPwdRow(context));
        contentLayout.addView(buildStartGameRow(context));
    }

    /**
     * Must be called before any submit, because the reset task shows and hides this progress
     * without checking for null.
     */
    public void setManualLoginProgress(ManualLoginProgress loadingProgress) {
        this.loadingProgress = loadingProgress;
    }

    /**
     * 短信验证码一行
     */
    private LinearLayout buildSmsCodeRow(final Context context) {
        // A 47dp row placed under the sent line. It holds the code input box with an 80dp resend
        // button to its right.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, NetworkUtil.dpToPx(context, 47F));
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.RESET_PWD_SMS_SENDED_ID.ordinal());
        layoutParams.topMargin = NetworkUtil.dpToPx(context, 14F);

        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(layoutParams);
        row.setId(DialogViewId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams editParentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 lets the input box take all the width the resend button leaves, with an 8dp gap
        // between them.
        editParentLayoutParams.weight = 1f;
        editParentLayoutParams.rightMargin = NetworkUtil.dpToPx(context, 8f);
        LinearLayout editParentLayout = new LinearLayout(context);
        editParentLayout.setLayoutParams(editParentLayoutParams);

        LinearLayout.LayoutParams smsCodeLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        smsCodeLayoutParams.weight = 1f;
        editParentLayout.setOrientation(LinearLayout.HORIZONTAL);
        editParentLayout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        editParentLayout.setPadding(NetworkUtil.dpToPx(context, 5F), 0, NetworkUtil.dpToPx(context, 8F), 0);
        editParentLayout.setGravity(Gravity.CENTER_VERTICAL);

        smsCodeEdit = new CustEditText(context);
        smsCodeEdit.setTextColor(0xff000000);
        smsCodeEdit.setSingleLine(true);
        smsCodeEdit.setHintTextColor(0xFFCCCCCC);
        smsCodeEdit.setHint(LoginStrings.get(LoginStrings.StringKey.reset_pwd_sms_code_input_hint));
        smsCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentSize);
        smsCodeEdit.setBackgroundColor(Color.TRANSPARENT);
        // Numeric input only. The keyboard's action key requests NEXT instead of submitting.
        smsCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        smsCodeEdit.setPadding(NetworkUtil.dpToPx(activity, 10), 0, 0, 0);
        smsCodeEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        smsCodeEdit.prepareFocusChange();
        smsCodeEdit.commitFocusChange();
        //获取到焦点，打开键盘
        smsCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field gains focus, the window's soft input mode is set to visible and
                // the keyboard is requested, including after the requestFocus in showWithData.
                if (hasFocus) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(smsCodeEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        editParentLayout.addView(smsCodeEdit, smsCodeLayoutParams);

        // The clear icon shows only while the field has text. Tapping it empties the field and
        // removes any tip.
        final ImageView clearButton = new ImageView(context);
        styleManager.applyDrawable(clearButton, 1073741841);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCodeEdit.setText("");
                hideTip();
            }
        });
        editParentLayout.addView(clearButton, new LinearLayout.LayoutParams(NetworkUtil.dpToPx(context, 20), NetworkUtil.dpToPx(context, 20)));

        smsCodeEdit.prepareTextChanged();
        smsCodeEdit.commitTextChanged();
        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing anything removes the current error tip. Emptying the field does not
                // remove it here, although the clear icon removes it directly.
                if (!TextUtils.isEmpty(s)) {
                    hideTip();
                }
            }
        });

        row.addView(editParentLayout);

        // Fixed 80dp width at full row height. The countdown text, with its line break, is shown
        // inside it.
        LinearLayout.LayoutParams smsParamsLayoutParams = new LinearLayout.LayoutParams(NetworkUtil.dpToPx(context, 80), LayoutParams.MATCH_PARENT);
        refetchButton = new CustButton(context);
        refetchButton.setLayoutParams(smsParamsLayoutParams);
        refetchButton.setGravity(Gravity.CENTER);
        refetchButton.setTextColor(Color.parseColor("#BBB7B3"));
        refetchButton.setText(LoginStrings.get(LoginStrings.StringKey.reset_pwd_refetch_btn_txt));
        refetchButton.prepareStyle();
        refetchButton.commitStyle();
        refetchButton.setOnClickListener(clickListener);
        refetchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.buttonSize);
        // This second setTextSize overrides the one before it, so the button text ends up at
        // tipSize.
        refetchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tipSize);
        styleManager.applyStateDrawable(refetchButton, -1073741778, -1073741777, -1073741816);
        row.addView(refetchButton);
        return row;
    }

    /**
     * Shared by the submit button and the resend button, which are told apart by identity.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (startGameButton == view) {
                submitResetPwd();
            } else if (refetchButton == view) {
                // Asks for a new SMS code for the stored phone number. In the callback, errno 0
                // restarts the full 120-second countdown. Any other errno shows the server's
                // errmsg unmapped, without getErrorText, above the new password row or wherever a
                // tip already sits. A reply that fails to parse is only logged.
                new SmsCodeRequest(activity, loginParam).send(10, phoneNumber, SmsCodeRequest.SendMode.AccountExist, new SmsResultCallback() {
                    @Override
                    public void onResult(String content) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int errno = jsonObject.getInt("errno");
                            if (errno == 0) {
                                startCountdown(120);
                            } else {
                                String errmsg = jsonObject.getString("errmsg");
                                showTip(errmsg, DialogViewId.RESET_PWD_NEW_PWD_ID.ordinal());
                            }
                        } catch (Exception e) {
                            Logger2.error("ResetPwdWithoutSmsCode", "sms code fethced error!", e);
                        }
                    }
                });
            } else if (closeButton == view) {
                if (listener != null) {
                    listener.switchStateWithData(2, null);
                }
            }
        }
    };

    /**
     * Builds the 47dp new password row under the SMS code row: a label, an input capped at 20
     * characters and a clear icon. Its id anchors the submit row and is the default target for
     * tips.
     */
    private LinearLayout buildNewPwdRow(final Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, NetworkUtil.dpToPx(context, 47F));
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
        layoutParams.topMargin = NetworkUtil.dpToPx(context, 14F);

        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(layoutParams);
        row.setId(DialogViewId.RESET_PWD_NEW_PWD_ID.ordinal());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams newpwdLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        newpwdLayoutParams.weight = 1f;

        LinearLayout newPwdLayout = new LinearLayout(context);
        newPwdLayout.setLayoutParams(newpwdLayoutParams);

        LinearLayout.LayoutParams doubleSpaceLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        doubleSpaceLayoutParams.weight = 1f;

        LinearLayout.LayoutParams newpwdParamsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        newPwdLayout.setOrientation(LinearLayout.HORIZONTAL);
        newPwdLayout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        newPwdLayout.setPadding(NetworkUtil.dpToPx(context, 5F), 0, NetworkUtil.dpToPx(context, 8F), 0);
        newPwdLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Static label showing reset_pwd_newpwd_txt in front of the input; it has no listener.
        TextView countryChoice = new TextView(context);
        countryChoice.setTextColor(0xff000000);
        countryChoice.setText(LoginStrings.get(LoginStrings.StringKey.reset_pwd_newpwd_txt));
        countryChoice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentSize);
        newPwdLayout.addView(countryChoice, newpwdParamsLayoutParams);

        newPwdEdit = new CustEditText(context);
        newPwdEdit.setTextColor(0xff000000);
        newPwdEdit.setSingleLine(true);
        newPwdEdit.setHintTextColor(0xFFCCCCCC);
        newPwdEdit.setHint(LoginStrings.get(LoginStrings.StringKey.reset_pwd_newpwd_hint));
        newPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentSize);
        newPwdEdit.setBackgroundColor(Color.TRANSPARENT);
        // Plain text class with no password variation, so the characters are shown as typed.
        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        newPwdEdit.setPadding(NetworkUtil.dpToPx(activity, 10), 0, 0, 0);
        newPwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Input stops at 20 characters, the same upper bound submitResetPwd checks.
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        newPwdEdit.setFilters(filters);
        newPwdEdit.prepareEditorAction();
        newPwdEdit.commitEditorAction();
        newPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                //判断是否输入法输入第6或0项
                if (action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        //按回车或完成
                        String newPwdValue = newPwdEdit.getText().toString();
                        if (!TextUtils.isEmpty(newPwdValue)) {
                            submitResetPwd();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        newPwdLayout.addView(newPwdEdit, doubleSpaceLayoutParams);

        newPwdEdit.prepareFocusChange();
        newPwdEdit.commitFocusChange();
        //获取到焦点，打开键盘
        newPwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(newPwdEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // The clear icon here behaves the same way as the SMS code row's: it is visible only with
        // text, and a tap empties the field and removes the tip.
        final ImageView clearButton = new ImageView(context);
        styleManager.applyDrawable(clearButton, 1073741841);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newPwdEdit.setText("");
                hideTip();
            }
        });
        newPwdLayout.addView(clearButton, new LinearLayout.LayoutParams(NetworkUtil.dpToPx(context, 20), NetworkUtil.dpToPx(context, 20)));

        newPwdEdit.prepareTextChanged();
        newPwdEdit.commitTextChanged();
        newPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit clears the tip, then LoginReporter.filterInput may return a
                // replacement. When it does, the text is replaced and the cursor moved to the end.
                // That setText re-enters this watcher, so filterInput is applied again to its own
                // output.
                if (!TextUtils.isEmpty(s)) {
                    hideTip();
                    Editable newString = LoginReporter.filterInput(s);
                    if (null != newString) {
                        newPwdEdit.setText(newString);
                        newPwdEdit.setSelection(newString.length());
                    }
                }
            }
        });

        row.addView(newPwdLayout);

        return row;
    }

    /**
     * Checks run in order and stop at the first failure with a tip: empty SMS code (tip on the
     * code row), empty new password, missing phone number (no tip), length under 6 or over 20,
     * then LoginReporter.isWeakPassword. Only after all of them pass does it show the progress and
     * start the network task. For example, a 5-character password shows reg_pwd_too_short
     * formatted with 6 above the password row.
     */
    private void submitResetPwd() {
        String smsCode = smsCodeEdit.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {//为空
            showTip(LoginStrings.get(LoginStrings.StringKey.serverret_smscode_empty), DialogViewId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
            return;
        }
        if (TextUtils.isEmpty(newPwdEdit.getText().toString())) {
            showTip("请输入新密码", DialogViewId.RESET_PWD_NEW_PWD_ID.ordinal());
            return;
        }
        // Without a phone number from showWithData, the submit is dropped with no feedback.
        if (phoneNumber == null) return;
        //检测密码是否合法
        String pwdText = newPwdEdit.getText().toString();
        if (!TextUtils.isEmpty(pwdText)) {
            // The bounds are inclusive, so 6 to 20 characters pass. Each bound is also substituted
            // into its message format.
            if (pwdText.length() < 6) {
                showTip(String.format(LoginStrings.get(LoginStrings.StringKey.reg_pwd_too_short), 6), DialogViewId.RESET_PWD_NEW_PWD_ID.ordinal());
                return;
            }
            if (pwdText.length() > 20) {
                showTip(String.format(LoginStrings.get(LoginStrings.StringKey.reg_pwd_too_long), 20), DialogViewId.RESET_PWD_NEW_PWD_ID.ordinal());
                return;
            }

            if (LoginReporter.isWeakPassword(pwdText)) {
                showTip(LoginStrings.get(LoginStrings.StringKey.reg_pwd_poor), DialogViewId.RESET_PWD_NEW_PWD_ID.ordinal());
                return;
            }
        }

        // The keyboard is hidden and the progress shown before the task starts. The progress is
        // hidden again only in onPostExecute.
        NetworkUtil.hideSoftInput(activity);
        loadingProgress.show("正在设置新密码...");
        DialogUtil.logEvent(activity, "重置密码登录开始", false, "", false, true, true);

        AsyncTask<Void, Void, String> resetPwdTask = new AsyncTask<Void, Void, String>() {
            // Kept so onPostExecute can pass the same request string to parseResponse along with
            // the reply.
            private String requestParam = null;

            @Override
            protected String doInBackground(Void... arg0) {
                try {
                    // The field values are read again when the task runs, not captured during
                    // validation. Only the MD5 digest of the password goes into the request.
                    String smsCode = smsCodeEdit.getText().toString();
                    String pwdText = Md5Util.md5(newPwdEdit.getText().toString());
                    requestParam = ErrorMessages.buildResetPwdParam(activity, phoneNumber, smsCode, pwdText, IntentParams.fromIntent(intent));
                    return ServerAgent.fetchWithParam(activity, requestParam, null);
                } catch (Exception e) {
                    // Any exception, including one from building the parameters, returns null,
                    // which onPostExecute hands to parseResponse like any other reply.
                    Logger2.error("ResetPwdWithoutSmsCode", "set new pwd error", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String jsonStr) {
                // Runs on the UI thread with three outcomes. Errno 0 reports success. Another
                // errno shows a mapped tip and returns. No parsed JSON, or an exception while
                // reading it, falls through to the generic 设置失败 tip at the end.
                loadingProgress.hide();
                ServerResponse response = NetworkUtil.parseResponse("ResetPwdWithoutSmsCode", activity, jsonStr, requestParam);
                if (response != null && response.json != null) {
                    try {
                        JSONObject jsonObject = response.json;
                        int errno = jsonObject.getInt("errno");
                        if (errno == 0) {
                            DialogUtil.logEvent(activity, "重置密码成功", false, "", false, false, true);

                            NetworkUtil.hideSoftInput(activity);
                            // The success data holds the account from showWithData, the new
                            // password as typed in plain text and login_type "4". State 2 is then
                            // requested with it.
                            Map resultMap = new HashMap();
                            resultMap.put("login_name", loginAccount);
                            resultMap.put("login_pwd", newPwdEdit.getText().toString());
                            resultMap.put("login_type", "4");
                            listener.switchStateWithData(2, resultMap);
                            return;
                        } else {
                            // Tips go above the password row by default; errno 1350 to 1353 go
                            // above the SMS code row instead. For example, errno 1351 shows the
                            // serverret_smscode_wrong string over the code row, unless an existing
                            // tip keeps its earlier position.
                            int errorViewId = DialogViewId.RESET_PWD_NEW_PWD_ID.ordinal();
                            String errmsg = jsonObject.getString("errmsg");
                            errmsg = getErrorText(errno, errmsg);
                            // 验证码相关的错误提示显示在验证码输入框上
                            if (1352 == errno || 1353 == errno || 1351 == errno || 1350 == errno) {
                                errorViewId = DialogViewId.RESET_PWD_SMSCODE_INPUT_ID.ordinal();
                            }

                            // An empty mapped message shows no tip. The failure is still logged,
                            // and the generic tip is skipped because of the return below.
                            if (!TextUtils.isEmpty(errmsg)) showTip(errmsg, errorViewId);

                            DialogUtil.logEvent(activity, "重置密码失败", true, "errno:" + errno + ",errmsg:" + errmsg, false, false, true);
                            return;
                        }
                    } catch (Exception e) {
                        Logger2.error("ResetPwdWithoutSmsCode", "set new pwd res error!", e);
                    }
                }
                showTip("设置失败", DialogViewId.RESET_PWD_NEW_PWD_ID.ordinal());
            }
        };
        resetPwdTask.execute();
    }

    /**
     * Submit row under the password row: one full-width 47dp button with 10dp bottom padding. It
     * uses the shared click listener.
     */
    private LinearLayout buildStartGameRow(Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.RESET_PWD_NEW_PWD_ID.ordinal());
        layoutParams.topMargin = NetworkUtil.dpToPx(context, 16);

        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(layoutParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setId(DialogViewId.RESET_PWD_START_GAME_ID.ordinal());

        startGameButton = new CustButton(context);
        startGameButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, NetworkUtil.dpToPx(activity, 47)));
        startGameButton.setGravity(Gravity.CENTER);
        startGameButton.setTextColor(0xFFFFFFFF);
        startGameButton.setText(LoginStrings.get(LoginStrings.StringKey.reset_pwd_btn_txt));
        startGameButton.prepareStyle();
        startGameButton.commitStyle();
        startGameButton.setOnClickListener(clickListener);
        startGameButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.buttonSize);
        styleManager.applyStateDrawable(startGameButton, -1073741778, -1073741777, -1073741777);
        row.addView(startGameButton);
        row.setPadding(0, 0, 0, NetworkUtil.dpToPx(context, 10));
        return row;
    }


    /**
     * One countdown tick. While the value on entry is positive, it shows that value, decrements it
     * and reschedules itself after 1000 ms. At zero or less it re-enables the button with its
     * normal text in white. For example, starting at 3 it shows 3s, 2s and 1s one second apart,
     * then re-enables three seconds after the start.
     */
    private void updateCountdown() {
        if (countdown <= 0) {
            refetchButton.setEnabled(true);
            refetchButton.setText(LoginStrings.get(LoginStrings.StringKey.reset_pwd_refetch_btn_txt));
            refetchButton.setTextColor(Color.WHITE);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(LoginStrings.get(LoginStrings.StringKey.reg_wait_sms_refetch_btn_txt));
        // The label and the remaining seconds are on two lines. The post-decrement means the
        // number shown is the value before this tick.
        sb.append("\n(").append(Integer.toString(countdown--)).append("s)");
        refetchButton.setText(sb.toString());
        refetchButton.setTextColor(0xFFBBB7B3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCountdown();
            }
        }, 1000);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        if (loadingProgress != null) loadingProgress.hide();
        hideTip();
    }

    /**
     * Called each time the panel is opened with data. extraData must be non-null, and
     * phone_number, login_account and sms_wait_cost must be Strings or absent. A positive
     * sms_wait_cost is subtracted from 120, so "30" gives a 90-second countdown. A missing,
     * non-numeric or non-positive value gives the full 120, and 120 or more makes the resend
     * button available at once. Both inputs are then cleared and focus moves to the code field,
     * which opens the keyboard.
     */
    public void showWithData(Map extraData) {
        setVisibility(View.VISIBLE);
        //得到手机号,发送短信的时间
        phoneNumber = (String) extraData.get("phone_number");
        String lastCostStr = (String) extraData.get("sms_wait_cost");
        loginAccount = (String) extraData.get("login_account");
        int lastCost = 120;
        if (!TextUtils.isEmpty(lastCostStr)) {
            int cost = 0;
            try {
                cost = Integer.parseInt(lastCostStr);
            } catch (Exception e) {
            }
            if (cost > 0) lastCost = 120 - cost;
        }
        startCountdown(lastCost);
        newPwdEdit.setText("");
        smsCodeEdit.setText("");
        smsCodeEdit.requestFocus();
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }
}
