/*
 * Builds and runs an account-and-password registration form inside a FrameLayout. The form has a
 * name row, a password row, a row with a show-password toggle and a contract checkbox, a
 * verify-code row that stays hidden until the server asks for a code, and a submit button. Text
 * watchers post length messages to a Handler that holds the view only weakly, and moving focus to
 * the password field starts a background check of whether the typed name is already taken.
 * doRegister validates everything locally, then hands the values to the OperationListener. The
 * server's answer returns through onResult, which maps each errno to a tip, reloads the verify
 * image or reports success. needVerifyCode, verifyToken, isEmailAccount and the cached taken name
 * are shared across these paths, and at most one tip overlay exists at a time.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.DialogUtil;
import com.qihoo.gamecenter.sdk.common.http.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.util.ContractConfig;
import com.qihoo.gamecenter.sdk.common.util.Base64Util;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DrawableFactory;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.RegisterResultListener;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.verify.VerifyCodeCallback;
import com.qihoo.gamecenter.sdk.login.plugin.verify.VerifyCodeTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the registration page for RegisterMainLayout through OperationExtra, and receives the
 * register outcome through ResultCallback and RegisterResultListener. It must be built with the
 * (Context, String, boolean) constructor, because only that one creates the child views that every
 * other method uses.
 */
public class RegisterName extends FrameLayout implements RegisterMainLayout.OperationExtra,
        RegisterMainLayout.ResultCallback, RegisterResultListener {

    /**
     * Top-level child of this view. It holds contentLayout and, when a tip is showing, one extra
     * full-size container stacked above the form, so the tip overlays the rows instead of pushing
     * them down.
     */
    private FrameLayout rootFrame;
    private LinearLayout contentLayout;
    /**
     * The overlay most recently added by showTip, or null when no tip is showing. showTip and
     * removeTip both check it, so a second tip replaces the first instead of stacking on it.
     */
    private View tipContainer;
    private TextView hintText;
    private CustEditText nameEdit;
    private CustEditText pwdEdit;
    private ImageView pwdClear;
    private ImageView nameClear;
    private CustEditText codeEdit;
    private TextView codeTipText;
    private ImageView codeImage;
    private View pwdRow;
    private View nameRow;
    private LinearLayout codeRow;
    private ThemeManager skinManager;
    /**
     * Name that the server last reported as taken (errno 1037), recorded by both checkNameExists
     * and onResult. checkUsername rejects exactly this string without asking the server again
     * while lastCheckTime is less than three minutes old.
     */
    private String lastCheckedName = null;
    /**
     * Wall-clock milliseconds at which lastCheckedName was recorded. It stays 0 until a non-empty
     * name is cached, so the three-minute window is measured from the most recent 1037 answer.
     */
    private long lastCheckTime = 0;
    private Activity activity;
    /**
     * The "sc" value from the latest verify-image response, written by VerifyImageLoader.
     * doRegister sends it only while needVerifyCode is true, and clearInputs resets it to an empty
     * string.
     */
    private String verifyToken;
    /**
     * Recomputed by every checkUsername call and set true only when the name passes
     * LoginReporter.isEmail. It selects existence-check type "1" or "4", and on success it decides
     * whether loginemail with type "6" or username with type "1" is reported.
     */
    private boolean isEmailAccount = false;
    /**
     * Set true when the server answers 5010 or 5011, and reset to false at the start of every
     * onResult. It drives the IME action layout, whether an empty code blocks doRegister, and
     * whether the code and token are sent at all.
     */
    private boolean needVerifyCode = false;
    private RegisterMainLayout.OperationListener operationListener;
    private String extra;
    /**
     * Receives what 100 for name text and what 101 for password text from the watchers in
     * initViews. HintHandler turns these into length tips.
     */
    private Handler handler = new HintHandler(this);
    private boolean portrait = true;
    /**
     * Contract acceptance box built in createProtocolRow from the stored ContractConfig state.
     * doRegister opens a confirmation dialog instead of submitting while it is unchecked.
     */
    private ImageCheckBox contractCheck;

    /**
     * Calls only the superclass constructor, so no skin manager or child views are created here.
     * This form is usable only through the other constructor.
     */
    public RegisterName(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context is cast to Activity because later code needs its window, intent and finish().
     * initManager must run before initViews, because initViews applies theme drawables through
     * skinManager.
     */
    public RegisterName(Context context, String extra, boolean orintation) {
        super(context);
        this.activity = (Activity) context;
        this.extra = extra;
        this.portrait = orintation;
        Logger.log("RegisterName", new Object[] {"current orintation is " + portrait});
        initManager();
        initViews();
    }

    /**
     * Shows a DialogUtil dialog for every errno it receives, including 0 on success and the -1
     * that onResult passes when the HTTP layer did not return code "0". Case 5010 and the default
     * case each show their own dialog and return. Case 5011 and errno 0 instead fill the shared
     * activity, title and content locals, then fall through to the single dialog call at the
     * bottom.
     */
    private void showErrorByCode(int errno) {
        Activity activity = null;
        String title = null;
        String content = null;
        if (errno != 0) {
            switch (errno) {
                case 5010:
                    DialogUtil.showDialog(this.activity, "", false, "errno\uff1a" + errno
                            + "\uff0cerrmsg\uff1a\u9700\u8981\u9a8c\u8bc1\u7801", false, true, true);
                    return;
                case 5011:
                    activity = this.activity;
                    title = "";
                    content = "errno\uff1a" + errno + "";
                    break;
                default:
                    DialogUtil.showDialog(this.activity, "", true, "" + errno,
                            false, true, true);
                    return;
            }
        } else {
            activity = this.activity;
            title = "";
            content = "";
        }

        DialogUtil.showDialog(activity, title, false, content, false,
                true, true);
    }

    /**
     * Places a red tip just above target. It adds a full-size container to rootFrame and adds the
     * TextView to that container invisible. After layout, a posted Runnable sets the container's
     * top padding to target's top minus the tip height, then makes the tip visible. Any tip
     * already showing is removed first.
     */
    private void showTip(String tip, View target) {
        if (tipContainer != null) {
            removeTip();
        }
        final FrameLayout container = new FrameLayout(activity);
        rootFrame.addView(container, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Read now, in contentLayout's coordinates. rootFrame and contentLayout share the same
        // origin, and contentLayout's padding is already included in this value. For example, a
        // row at top 120px with a 40px tip gives padding 80, while a row at top 30px with a 40px
        // tip clamps to 0.
        final int top = target.getTop();
        final TextView tipView = new TextView(activity);
        tipView.setText(tip);
        tipView.setTextColor(Color.parseColor("#e46052"));
        skinManager.applyDrawable(tipView, -1073741760);
        tipView.setPadding(4, 0, 4, 0);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tipSize);
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(tipView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // The tip starts invisible because its height is unknown until it has been measured.
        // Showing it right away would draw it briefly at the top of the frame before the padding
        // moves it.
        tipView.setVisibility(View.INVISIBLE);
        tipView.post(new Runnable() {

            @Override
            public void run() {
                // The max-with-zero keeps the tip on screen when the row sits closer to the top
                // than the tip is tall. In that case the tip covers the upper part of the row
                // instead of going negative.
                int paddingTop = (top - tipView.getHeight()) < 0 ? 0 : (top - tipView.getHeight());
                container.setPadding(NetworkUtil.dip2px(activity, 16.0F), paddingTop,
                        NetworkUtil.dip2px(activity, 16.0F), 0);
                tipView.setVisibility(View.VISIBLE);
            }
        });

        tipContainer = container;
    }

    /**
     * Checks the name locally first: checkUsername shows its own tip and returns false for a bad
     * name. Only a name that passes locally, with the network available, is sent to the server on
     * a background AsyncTask. The answer is handled on the UI thread in onPostExecute.
     */
    private void checkNameExists(final String account, String source) {
        if (checkUsername(account) && NetworkUtil.isNetworkAvailable((Context) activity)) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    HashMap<String, String> pars = new HashMap<String, String>();
                    pars.put("method", "CommonAccount.checkAccountExist");
                    pars.put("account", account);
                    // Reads isEmailAccount as checkUsername just left it, so type "1" goes with
                    // names that passed the email test and "4" with all others. The field is read
                    // on the worker thread after being set on the UI thread.
                    pars.put("type", isEmailAccount ? "1" : "4");
                    Logger.log("RegisterName", new Object[] {"asyncCheckName params = " + pars});

                    // UrlBuilder combines the parameter map with the app key from DisplayUtils.
                    // ServerAgent.fetch then makes the request from this worker thread, so the UI
                    // thread never waits on the network.
                    String url = UrlBuilder.buildUrl(pars, DisplayUtils.getAppKey(activity));
                    Logger.log("RegisterName", new Object[] {"asyncCheckName url = " + url});

                    return ServerAgent.fetch(activity, url);
                }

                // Reacts to only three errno values. 5010 reveals the code row and loads an image,
                // 225 marks the name invalid, and 1037 caches the name as taken. An empty result,
                // a JSON parse failure or any other errno leaves the form unchanged.
                protected void onPostExecute(String result) {
                    Logger.debug("RegisterName", "Async Check result: ++++++++++++++++ " + result);

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            int errno = jo.optInt("errno");

                            Logger.debug("RegisterName", "Async Check: " + errno);

                            if (errno == 5010) {
                                needVerifyCode = true;
                                codeRow.setVisibility(View.VISIBLE);
                                requestVerifyCode();
                                showTip(LoginStrings.getString(StringKey.reg_verify_need),
                                        codeRow);
                            } else if (errno == 225) {
                                showTip(LoginStrings.getString(StringKey.reg_name_invalid),
                                        nameRow);
                            } else if (errno == 1037) {
                                // Stores the field's current text, which checkUsername then
                                // compares against for three minutes. If the user retypes this
                                // exact name, the taken tip appears without another server call.
                                lastCheckedName = nameEdit.getText().toString();
                                // The timestamp is written only for a non-empty name. An empty
                                // lastCheckedName already makes the cache test in checkUsername
                                // fail at its first clause.
                                if (!TextUtils.isEmpty(lastCheckedName)) {
                                    lastCheckTime = System.currentTimeMillis();
                                }
                                showTip(LoginStrings.getString(StringKey.reg_name_used),
                                        nameRow);
                            }
                        } catch (JSONException e) {
                            Logger.error("RegisterName", "check name result error!", e);
                        }
                    }

                    // Runs after every response, including failed ones. A needVerifyCode that was
                    // just switched on therefore moves the DONE action from the password field to
                    // the code field.
                    updateImeOptions();
                }
            }.execute();
        }
    }

    /**
     * Validates the name in a fixed order and returns true only for an acceptable email of up to
     * 100 characters or a plain name of up to 14 valid characters. Every false return goes through
     * showTip on nameRow. For example, "12345" gets the only-digits tip, "360user" upper-cases to
     * "360USER" and hits the 360U tip, and "a" gets the too-short tip formatted with 2.
     */
    private boolean checkUsername(String username) {
        // Reset on every call, so the flag always describes the most recently checked name and
        // never carries over from a previous one.
        isEmailAccount = false;
        String errorMessage = null;
        Logger.log("RegisterName", new Object[] {"to check username +++++++ " + username});

        // The cache test comes before every format rule. 3 * 60 * 1000 = 180000 ms, so a name
        // rejected by the server at time T is refused locally until T + 180000, even if it would
        // otherwise be valid.
        if (!TextUtils.isEmpty(lastCheckedName) && lastCheckedName.equals(username)
                && System.currentTimeMillis() - lastCheckTime <= 3 * 60 * 1000) {
            errorMessage = LoginStrings.getString(StringKey.reg_account_used);
        } else if (!TextUtils.isEmpty(username)) {
            if (username.length() < 2) {
                errorMessage = String.format(LoginStrings.getString(StringKey.reg_name_too_short), 2);
            } else if (android.text.TextUtils.isDigitsOnly(username)) {
                errorMessage = LoginStrings.getString(StringKey.reg_name_only_digit);
            } else if (username.toUpperCase(Locale.getDefault()).startsWith("360U")) {
                errorMessage = LoginStrings.getString(StringKey.reg_name_start_360U);
            } else if (LoginReporter.isEmail(username)) {
                isEmailAccount = true;
                // Emails may be up to 100 characters. This limit matches the LengthFilter(100) on
                // nameEdit and the 100 limit in HintHandler.
                if (username.length() <= 100) {
                    return true;
                } else {
                    errorMessage = String.format(
                            LoginStrings.getString(StringKey.reg_mail_too_long), 100);
                }
            } else {
                // Non-email names are capped at 14 characters. A 15-character name gets the
                // too-long tip formatted with 14, and a 14-character name goes on to the character
                // tests.
                if (username.length() <= 14) {
                    // Chinese characters are rejected before the general character-set test, so
                    // such names get the dedicated Chinese tip instead of the special-character
                    // one.
                    if ((!isEmailAccount && LoginReporter.containsChinese(username))) {
                        errorMessage = LoginStrings.getString(StringKey.reg_name_have_chinese);
                    } else if (isEmailAccount || LoginReporter.isValidName(username)) {
                        return true;
                    } else {
                        errorMessage = LoginStrings.getString(StringKey.reg_name_with_special);
                    }
                } else {
                    errorMessage = String.format(LoginStrings.getString(StringKey.reg_name_too_long), 14);
                }
            }
        } else {
            errorMessage = LoginStrings.getString(StringKey.reg_name_empty);
        }

        showTip(errorMessage, nameRow);
        return false;
    }

    /**
     * Accepts 6 to 20 characters that neither LoginReporter nor NetworkUtil considers weak. Other
     * input shows a tip on pwdRow and returns false. For example, "abc" (3 characters) gets the
     * too-short tip formatted with 6, and an empty password gets the empty tip.
     */
    private boolean checkPassword(String password) {
        Logger.log("RegisterName", new Object[] {"to check password"});
        String tip = null;

        if (!TextUtils.isEmpty(password)) {
            if (password.length() < 6) {
                tip = String.format(LoginStrings.getString(StringKey.reg_pwd_too_short), 6);
            } else if (password.length() <= 20) {
                // Both weak-password checks must pass. A password that either helper flags is
                // rejected with the same "poor" tip.
                if (LoginReporter.isWeakPassword(password) || NetworkUtil.isWeakPassword(password)) {
                    tip = LoginStrings.getString(StringKey.reg_pwd_poor);
                } else {
                    return true;
                }
            } else {
                tip = String.format(LoginStrings.getString(StringKey.reg_pwd_too_short), 20);
            }
        } else {
            tip = LoginStrings.getString(StringKey.reg_pwd_empty);
        }

        showTip(tip, pwdRow);
        return false;
    }

    /**
     * Shows only the focused field's clear button and hides the other. The focus listeners then
     * hide the shown button again if its field is empty.
     */
    private void switchClearButton(boolean isFocusOnPwd) {
        if (isFocusOnPwd) {
            nameClear.setVisibility(View.GONE);
            pwdClear.setVisibility(View.VISIBLE);
        } else {
            nameClear.setVisibility(View.VISIBLE);
            pwdClear.setVisibility(View.GONE);
        }
    }

    private void initManager() {
        skinManager = ThemeManager.getInstance(activity);
    }

    /**
     * Builds the form top to bottom inside contentLayout: the name row, the password row, the
     * show-password and contract row, the hidden verify-code row and the register button. IME
     * options and the name and password focus listeners are set last, after every view they touch
     * exists.
     */
    private void initViews() {
        rootFrame = new FrameLayout(activity);
        addView(rootFrame);

        LinearLayout.LayoutParams wrapLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapLayout.setMargins(0, NetworkUtil.dip2px(activity, 5.0F), 0,
                NetworkUtil.dip2px(activity, 5.0F));
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(NetworkUtil.dip2px(activity, 16.0F),
                NetworkUtil.dip2px(activity, 16.0F), NetworkUtil.dip2px(activity, 16.0F), 0);
        rootFrame.addView(contentLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams pwdRowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, NetworkUtil.dip2px(activity, 47.0F));
        pwdRowParams.setMargins(0, 0, 0, NetworkUtil.dip2px(activity, 5.0F));
        LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, NetworkUtil.dip2px(activity, 47.0F));
        // A bottom margin of -1px pulls the password row up one pixel so that the two input
        // backgrounds overlap instead of leaving a gap.
        nameRowParams.setMargins(0, 0, 0, -1);
        final LinearLayout nameRowLayout = new LinearLayout(activity);
        // Zero width with weight 1 lets each edit field take whatever width its label and clear
        // button leave. The same params object is reused for the name, password and code edits and
        // for the code row's input box.
        LinearLayout.LayoutParams editParams0 = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        editParams0.weight = 1;
        // Shared wrap-content params, reused for the name and password labels, the code label, the
        // verify-image column and its tip text.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameRow = nameRowLayout;
        nameRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameRowLayout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        nameRowLayout.setPadding(NetworkUtil.dip2px(activity, 5.0F),
                NetworkUtil.dip2px(activity, 4.0F), 0, NetworkUtil.dip2px(activity, 2.0F));
        nameRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(nameRowLayout, nameRowParams);
        TextView nameLabel = new TextView(activity);
        nameLabel.setTextColor(Color.BLACK);
        nameLabel.setText(LoginStrings.getString(StringKey.pay_login_user_name_tip));
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.inputSize);
        nameRowLayout.addView(nameLabel, labelParams);
        nameEdit = new CustEditText(activity);
        nameEdit.setContentDescription("");
        nameEdit.setTextColor(Color.BLACK);
        nameEdit.setHintTextColor(Color.LTGRAY);
        nameEdit.setHint(LoginStrings.getString(StringKey.reg_name_hint));
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.inputSize);
        nameEdit.setBackgroundColor(0);
        nameEdit.setPadding(NetworkUtil.dip2px(activity, 10.0F), 0, 0, 0);
        nameEdit.setSingleLine();
        nameRowLayout.addView(nameEdit, editParams0);

        // 8dp of padding on every side of a 34dp box leaves an 18dp icon area for both clear
        // buttons.
        final int clearPadding = NetworkUtil.dip2px(activity, 8.0F);
        nameClear = new ImageView(activity);
        // Both clear buttons start GONE and are shown only through the text watchers and focus
        // listeners below.
        skinManager.applyDrawable(nameClear, 1073741841);
        nameClear.setVisibility(View.GONE);
        nameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        nameRowLayout.addView(nameClear, new LinearLayout.LayoutParams(
                NetworkUtil.dip2px(activity, 34.0F), NetworkUtil.dip2px(activity, 34.0F)));
        nameClear.setPadding(clearPadding, clearPadding, clearPadding, clearPadding);
        // Caps typed names at 100 characters, the email maximum in checkUsername. The 14-character
        // limit for plain names is enforced only at validation time.
        InputFilter[] filters0 = {new InputFilter.LengthFilter(100)};
        nameEdit.setFilters(filters0);
        // On each CustEditText, prepare and attach are called before that listener kind is added,
        // and the same pattern repeats for every listener registered in this method. Keep that
        // order when adding listeners.
        nameEdit.prepareTextWatcher();
        nameEdit.attachTextWatcher();
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops any undelivered length message before queueing one with the new text. Each
                // non-empty change therefore leaves at most one pending name message, and clearing
                // the field leaves none.
                handler.removeMessages(100);
                if (!TextUtils.isEmpty(s)) {
                    Message message = handler.obtainMessage(100, s);
                    handler.sendMessage(message);

                    nameClear.setVisibility(View.VISIBLE);
                } else {
                    nameClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs before the looper delivers the message that onTextChanged
                // just queued. For lengths 2 to 100, or an empty field, that message is dropped
                // and any tip is removed. With "a", the message survives and HintHandler shows the
                // too-short tip. Typing "ab" then cancels it and clears the tip.
                if (TextUtils.isEmpty(s) || (s.length() <= 100 && s.length() >= 2)) {
                    handler.removeMessages(100);
                    removeTip();
                }
            }
        });

        final LinearLayout pwdRowLayout = new LinearLayout(activity);
        pwdRow = pwdRowLayout;
        pwdRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        pwdRowLayout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        pwdRowLayout.setPadding(NetworkUtil.dip2px(activity, 5.0F),
                NetworkUtil.dip2px(activity, 4.0F), 0, NetworkUtil.dip2px(activity, 2.0F));
        pwdRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(pwdRowLayout, pwdRowParams);
        TextView pwdLabel = new TextView(activity);
        pwdLabel.setTextColor(Color.BLACK);
        pwdLabel.setText(LoginStrings.getString(StringKey.pay_login_user_pwd_tip));
        pwdLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.inputSize);
        pwdRowLayout.addView(pwdLabel, labelParams);
        pwdEdit = new CustEditText(activity);
        pwdEdit.setTextColor(Color.BLACK);
        pwdEdit.setContentDescription("");
        pwdEdit.setSingleLine();
        pwdEdit.setHintTextColor(Color.LTGRAY);
        pwdEdit.setHint(String.format(LoginStrings.getString(StringKey.reg_pwd_hint),
                new Object[] {6, 20}));
        pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.inputSize);
        pwdEdit.setBackgroundColor(0);
        // TYPE_TEXT_VARIATION_PASSWORD masks the characters. The show-password row toggles this
        // between this variation and the visible one.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.setPadding(NetworkUtil.dip2px(activity, 10.0F), 0, 0, 0);
        pwdEdit.prepareEditorListener();
        pwdEdit.attachEditorListener();
        pwdEdit.setOnEditorActionListener(editorActionListener);
        pwdRowLayout.addView(pwdEdit, editParams0);
        pwdClear = new ImageView(activity);
        skinManager.applyDrawable(pwdClear, 1073741841);
        pwdClear.setVisibility(View.GONE);
        pwdClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
            }
        });
        pwdRowLayout.addView(pwdClear, new LinearLayout.LayoutParams(
                NetworkUtil.dip2px(activity, 34.0F), NetworkUtil.dip2px(activity, 34.0F)));
        pwdClear.setPadding(clearPadding, clearPadding, clearPadding, clearPadding);
        // Caps typed passwords at 20 characters, the upper bound in checkPassword and in
        // HintHandler.
        InputFilter[] filters1 = {new InputFilter.LengthFilter(20)};
        pwdEdit.setFilters(filters1);
        pwdEdit.prepareTextWatcher();
        pwdEdit.attachTextWatcher();
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most one pending what-101 message, which always carries the latest
                // password text.
                handler.removeMessages(101);
                if (!TextUtils.isEmpty(s)) {
                    Message message = handler.obtainMessage(101, s);
                    handler.sendMessage(message);

                    pwdClear.setVisibility(View.VISIBLE);
                } else {
                    pwdClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Uses a strict < 20, unlike the name watcher's <= 100. A 6-to-19 character
                // password cancels the pending message and removes the tip. At exactly 20, the
                // message stays queued, HintHandler returns on it because 20 >= 6, and any
                // existing tip is left in place.
                if (TextUtils.isEmpty(s) || (s.length() < 20 && s.length() >= 6)) {
                    handler.removeMessages(101);
                    removeTip();
                }

                if (!TextUtils.isEmpty(s)) {
                    // When filterInput returns a replacement, setText re-enters this watcher with
                    // the filtered text. setSelection then puts the cursor back at the end, since
                    // setText moves it.
                    Editable editable = LoginReporter.filterInput(s);
                    if (editable != null) {
                        pwdEdit.setText(editable);
                        pwdEdit.setSelection(editable.length());
                    }
                }
            }
        });


        RelativeLayout containerRowLayout = new RelativeLayout(activity);
        LinearLayout accountpwdShowLayout = new LinearLayout(activity);
        accountpwdShowLayout.setOrientation(LinearLayout.HORIZONTAL);
        accountpwdShowLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(
                NetworkUtil.dip2px(activity, 16.0F), NetworkUtil.dip2px(activity, 16.0F));
        // The box is not clickable itself and mirrors its parent's pressed state. Taps anywhere on
        // the row go to the row's listener, and box and label highlight together.
        final ImageCheckBox checkbox = new ImageCheckBox(activity);
        checkbox.setContentDescription("360reg_accAndpwd_showpwd");
        checkbox.setChecked(false);
        checkbox.setLayoutParams(checkboxLayoutParams);
        checkbox.setClickable(false);
        checkbox.setDuplicateParentStateEnabled(true);
        accountpwdShowLayout.addView(checkbox);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final TextView showPwdTxt = new TextView(activity);
        showPwdTxt.setLayoutParams(textLayoutParams);
        showPwdTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.inputSize);
        showPwdTxt.setText(LoginStrings.getString(StringKey.reg_show_pwd));
        showPwdTxt.setTextColor(Color.BLACK);
        showPwdTxt.setClickable(false);
        showPwdTxt.setDuplicateParentStateEnabled(true);
        accountpwdShowLayout.addView(showPwdTxt);
        accountpwdShowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the box first, then derives the input type from its new state. Checked
                // shows the password as plain text, and unchecked masks it again. TYPE_CLASS_TEXT
                // is kept in both cases.
                checkbox.setChecked(!checkbox.isChecked());
                Logger.debug("RegisterName", "Show Password -> " + checkbox.isChecked());
                pwdEdit.setInputType((checkbox.isChecked()
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
                // Changing the input type moves the cursor, so the selection is put back at the
                // end of the text so that typing continues where it left off.
                Editable pwdEditable = pwdEdit.getText();
                if (pwdEditable instanceof Spannable) {
                    Selection.setSelection((Spannable) pwdEditable, pwdEditable.length());

                    nameClear.setVisibility(View.GONE);
                }
            }
        });
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Two RelativeLayout rules place the show-password control on the left edge and the
        // contract row on the right edge of the same line.
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        containerRowLayout.addView(accountpwdShowLayout, params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        LinearLayout protocolLayout = createProtocolRow();
        containerRowLayout.addView(protocolLayout, params2);

        contentLayout.addView(containerRowLayout, wrapLayout);

        // The code row starts GONE. It appears when the server answers 5010 or 5011, and
        // clearInputs hides it again.
        codeRow = new LinearLayout(activity);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(codeRow, wrapLayout);
        codeRow.setVisibility(View.GONE);
        final LinearLayout codeRowLayout = new LinearLayout(activity);
        codeRowLayout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        codeRowLayout.setPadding(NetworkUtil.dip2px(activity, 5.0F),
                NetworkUtil.dip2px(activity, 4.0F), NetworkUtil.dip2px(activity, 3.0F),
                NetworkUtil.dip2px(activity, 2.0F));
        codeRow.addView(codeRowLayout, editParams0);
        TextView codeLabel = new TextView(activity);
        codeLabel.setTextColor(Color.BLACK);
        codeLabel.setText(LoginStrings.getString(StringKey.pay_security_code_tip));
        codeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.secondarySize);
        codeRowLayout.addView(codeLabel, labelParams);
        codeEdit = new CustEditText(activity);
        codeEdit.setContentDescription("360reg_accAndpwd_verify");
        codeEdit.setTextColor(Color.BLACK);
        codeEdit.setSingleLine();
        codeEdit.setHint(LoginStrings.getString(StringKey.pay_security_code_hint_tip));
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.secondarySize);
        codeEdit.setBackgroundColor(0);
        codeEdit.prepareFocusListener();
        codeEdit.attachFocusListener();
        // Focusing the code field removes whatever tip is showing, which is usually the "verify
        // needed" tip pointing at this row.
        codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    removeTip();
                }
            }
        });
        codeEdit.prepareTextWatcher();
        codeEdit.attachTextWatcher();
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any edit to the code removes the tip, so a "wrong code" tip disappears as soon as
            // the user starts retyping.
            @Override
            public void afterTextChanged(Editable s) {
                removeTip();
            }
        });
        codeRowLayout.addView(codeEdit, editParams0);
        LinearLayout imageParentLayout = new LinearLayout(activity);
        imageParentLayout.setOrientation(LinearLayout.VERTICAL);
        imageParentLayout.setGravity(Gravity.CENTER);
        codeRow.addView(imageParentLayout, labelParams);
        codeImage = new ImageView(activity);
        // Theme drawable shown until VerifyImageLoader replaces it with the decoded bitmap.
        skinManager.applyDrawable(codeImage, 1073741875);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                NetworkUtil.dip2px(activity, 94.0F), NetworkUtil.dip2px(activity, 34.0F));
        imageParentLayout.setPadding(NetworkUtil.dip2px(activity, 4.0F), 0, 0, 0);
        imageParentLayout.addView(codeImage, imageParams);
        codeTipText = new TextView(activity);
        codeTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.secondarySize);
        codeTipText.setText(LoginStrings.getString(StringKey.pay_click_security_code_tip));
        codeTipText.setGravity(Gravity.CENTER);
        codeTipText.setTextColor(Color.LTGRAY);
        // Tapping the image or its caption clears the typed code and requests a new image.
        // VerifyImageLoader then replaces both the picture and verifyToken.
        imageParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.setText("");
                requestVerifyCode();
            }
        });
        imageParentLayout.addView(codeTipText, labelParams);

        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, NetworkUtil.dip2px(activity, 47.0F));
        buttonRowParams.setMargins(0, NetworkUtil.dip2px(activity, 5.0F), 0,
                NetworkUtil.dip2px(activity, 15.0F));
        CustButton button = new CustButton(activity);
        button.setContentDescription("360reg_accAndpwd_regist");
        button.setText(LoginStrings.getString(StringKey.reg_btn));
        button.prepareClickListener();
        button.attachClickListener();
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both this button and a DONE action on the password field lead to the same
                // doRegister path.
                doRegister();
            }
        });
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.secondarySize);
        skinManager.applySelector(button, -1073741778,
                -1073741777,
                0);
        button.setPadding(NetworkUtil.dip2px(activity, 7.0F),
                NetworkUtil.dip2px(activity, 13.0F), NetworkUtil.dip2px(activity, 7.0F),
                NetworkUtil.dip2px(activity, 13.0F));
        contentLayout.addView(button, buttonRowParams);

        // needVerifyCode is still false at this point, so the initial layout is NEXT on the name
        // field and DONE on the password field.
        updateImeOptions();

        nameEdit.prepareFocusListener();
        nameEdit.attachFocusListener();
        // On focus, this listener asks for the soft keyboard, removes the tip only when the name
        // is empty and swaps the clear buttons. A non-empty name keeps its tip so the user can
        // still read it, and its clear button stays visible. Losing focus hides both clear
        // buttons.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    NetworkUtil.showSoftInput(activity, nameEdit);

                    if (TextUtils.isEmpty(String.valueOf(nameEdit.getText()))) {
                        removeTip();
                    }
                    switchClearButton(false);
                    String nameStr = nameEdit.getText().toString();
                    if (TextUtils.isEmpty(nameStr)) {
                        nameClear.setVisibility(View.GONE);
                    }
                } else {
                    hideClearButtons();
                }
            }
        });
        pwdEdit.prepareFocusListener();
        pwdEdit.attachFocusListener();
        // Gaining focus here is what triggers the name check. Moving from the name field to the
        // password field runs checkUsername and, if that passes, the server existence query in
        // checkNameExists.
        pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String accountName = String.valueOf(nameEdit.getText());
                    // The current name text is read at focus time. The intent-derived value is
                    // passed as checkNameExists' source argument.
                    checkNameExists(accountName,
                            IntentParams.fromIntent(activity.getIntent()));
                    switchClearButton(true);
                    String pwdStr = pwdEdit.getText().toString();
                    if (TextUtils.isEmpty(pwdStr)) {
                        pwdClear.setVisibility(View.GONE);
                    }
                } else {
                    hideClearButtons();
                }
            }
        });
    }

    /**
     * Builds the right-aligned contract row: a checkbox preset from ContractConfig and a grey
     * caption. Tapping the caption asks operationListener to show the agreement HTML under the
     * "to_view_protocal" operation. While no listener is set, the tap does nothing.
     */
    private LinearLayout createProtocolRow() {
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(
                NetworkUtil.dip2px(activity, 16.0F), NetworkUtil.dip2px(activity, 16.0F));
        LinearLayout contractParentRow = new LinearLayout(activity);
        contractParentRow.setOrientation(LinearLayout.HORIZONTAL);

        contractCheck = new ImageCheckBox(activity);
        if (ContractConfig.isContractChecked(activity)) {
            contractCheck.setChecked(true);
        } else {
            contractCheck.setChecked(false);
        }
        contractCheck.setLayoutParams(checkBoxParams);
        contractParentRow.addView(contractCheck);

        TextView contractText = new TextView(activity);
        contractText.setText(LoginStrings.getString(StringKey.reg_user_contract));
        contractText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationListener != null) {
                    // The agreement is passed as one inline HTML string with a null extra
                    // argument. The listener receives the whole document, not a location to load
                    // it from.
                    operationListener.onOperation(
                            "to_view_protocal",
                            "<html xmlns=\"http://www.w3.org/TR/REC-html40\"><head><link rel=File-List href=\"\u4e91\u7528\u6237\u670d\u52a1\u534f\u8bae.files/filelist.xml\"></head>"
                            + "<body lang=ZH-CN link=blue vlink=purple style='tab-interval:21.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:15.6pt'>"
                            + "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>\u8bf7\u52a1\u5fc5\u8ba4\u771f\u9605\u8bfb\u548c\u7406\u89e3\u672c\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b\uff08\u4ee5\u4e0b\u7b80\u79f0\u300a\u534f\u8bae\u300b\uff09\u4e2d\u89c4\u5b9a\u7684\u6240\u6709\u6743\u5229\u548c\u9650\u5236\u3002\u9664\u975e\u60a8\u63a5\u53d7\u672c\u300a\u534f\u8bae\u300b\u6761\u6b3e\uff0c\u5426\u5219\u60a8\u65e0\u6743\u6ce8\u518c\u3001\u767b\u5f55\u6216\u4f7f\u7528\u672c\u534f\u8bae\u6240\u6d89\u53ca\u7684\u76f8\u5173\u670d\u52a1\u3002\u60a8\u4e00\u65e6\u6ce8\u518c\u3001\u767b\u5f55\u3001\u4f7f\u7528\u6216\u4ee5\u4efb\u4f55\u65b9\u5f0f\u4f7f\u7528\u672c\u300a\u534f\u8bae\u300b\u6240\u6d89\u53ca\u7684\u76f8\u5173\u670d\u52a1\u7684\u884c\u4e3a\u5c06\u89c6\u4e3a\u5bf9\u672c\u300a\u534f\u8bae\u300b\u7684\u63a5\u53d7\uff0c\u5373\u8868\u793a\u60a8\u540c\u610f\u63a5\u53d7\u672c\u300a\u534f\u8bae\u300b\u5404\u9879\u6761\u6b3e\u7684\u7ea6\u675f\u3002\u5982\u679c\u60a8\u4e0d\u540c\u610f\u672c\u300a\u534f\u8bae\u300b\u4e2d\u7684\u6761\u6b3e\uff0c\u8bf7\u4e0d\u8981\u6ce8\u518c\u3001\u767b\u5f55\u6216\u4f7f\u7528\u672c\u300a\u534f\u8bae\u300b\u76f8\u5173\u670d\u52a1\u3002\u672c\u300a\u534f\u8bae\u300b\u662f\u7528\u6237\u4e0e\u793a\u4f8b\u4e91\u516c\u53f8\uff08\u4e0b\u79f0\u201c\u793a\u4f8b<span lang=EN-US>\u4e91</span>\u201d\uff09\u4e4b\u95f4\u7684\u6cd5\u5f8b\u534f\u8bae\u3002<span lang=EN-US><o:p></o:p></span></span></p>"
                            + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>1.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u670d\u52a1\u5185\u5bb9</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>"
                            + "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>1.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>\u793a\u4f8b</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>\u4e91</span><spanstyle='font-size:9.0pt;color:#666666'>\u4e3a<span lang=EN-US>\u4e91</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\uff08\u7f51\u5740\uff1a</span><spanlang=EN-US><a href=\"http://www.site.example/\" target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.site.example</span></a></span><span style='font-size:9.0pt;color:#666666'>\uff0c\u4ee5\u4e0b\u7b80\u79f0\u201c<span lang=EN-US>\u4e91</span>\u201d\uff09\u7684\u6240\u6709\u8005\u53ca\u7ecf\u8425\u8005\uff0c\u5b8c\u5168\u6309\u7167\u5176\u53d1\u5e03\u7684\u670d\u52a1\u6761\u6b3e\u548c\u64cd\u4f5c\u89c4\u5219\u63d0\u4f9b\u57fa\u4e8e\u4e92\u8054\u7f51\u4ee5\u53ca\u79fb\u52a8\u4e92\u8054\u7f51\u7684\u76f8\u5173\u670d\u52a1\uff08\u4ee5\u4e0b\u7b80\u79f0\u201c\u7f51\u7edc\u670d\u52a1\u201d\uff09<spanlang=EN-US>\u4e91</span>\u7f51\u7edc\u670d\u52a1\u7684\u5177\u4f53\u5185\u5bb9\u7531<span lang=EN-US>\u4e91</span>\u6839\u636e\u5b9e\u9645\u60c5\u51b5\u63d0\u4f9b\uff0c\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u6211\u7684<spanlang=EN-US>\u4e91</span>\u7b49\u3002<span class=apple-converted-space><span lang=EN-US>&nbsp;</span></span>"
                            + "<spanlang=EN-US><br>1.2</span>\u60a8\u4e00\u65e6\u6ce8\u518c\u6210\u529f\u6210\u4e3a\u7528\u6237\uff0c\u60a8\u5c06\u5f97\u5230\u4e00\u4e2a\u5bc6\u7801\u548c\u8d26\u53f7\uff0c\u60a8\u9700\u8981\u5bf9\u81ea\u5df1\u5728\u5e10\u6237\u4e2d\u7684\u6240\u6709\u6d3b\u52a8\u548c\u4e8b\u4ef6\u8d1f\u5168\u8d23\u3002\u5982\u679c\u7531\u4e8e\u60a8\u7684\u8fc7\u5931\u5bfc\u81f4\u60a8\u7684\u8d26\u53f7\u548c\u5bc6\u7801\u8131\u79bb\u60a8\u7684\u63a7\u5236\uff0c\u5219\u7531\u6b64\u5bfc\u81f4\u7684\u9488\u5bf9\u60a8\u3001<spanlang=EN-US>\u4e91</span>\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u9020\u6210\u7684\u635f\u5bb3\uff0c\u60a8\u5c06\u627f\u62c5\u5168\u90e8\u8d23\u4efb\u3002"
                            + "<span lang=EN-US><br>1.3</span>\u7528\u6237\u7406\u89e3\u5e76\u63a5\u53d7\uff0c\u793a\u4f8b<span lang=EN-US>\u4e91</span>\u4ec5\u63d0\u4f9b\u76f8\u5173\u7684\u7f51\u7edc\u670d\u52a1\uff0c\u9664\u6b64\u4e4b\u5916\u4e0e\u76f8\u5173\u7f51\u7edc\u670d\u52a1\u6709\u5173\u7684\u8bbe\u5907\uff08\u5982\u4e2a\u4eba\u7535\u8111\u3001\u624b\u673a\u3001\u53ca\u5176\u5b83\u4e0e\u63a5\u5165\u4e92\u8054\u7f51\u6216\u79fb\u52a8\u4e92\u8054\u7f51\u6709\u5173\u7684\u88c5\u7f6e\uff09\u53ca\u6240\u9700\u7684\u8d39\u7528\uff08\u5982\u4e3a\u63a5\u5165\u4e92\u8054\u7f51\u800c\u652f\u4ed8\u7684\u7535\u8bdd\u8d39\u53ca\u4e0a\u7f51\u8d39\u3001\u4e3a\u4f7f\u7528\u79fb\u52a8\u7f51\u800c\u652f\u4ed8\u7684\u624b\u673a\u8d39\uff09\u5747\u5e94\u7531\u7528\u6237\u81ea\u884c\u8d1f\u62c5\u3002<spanlang=EN-US><o:p></o:p></span></span></p>"
                            + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>2.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u7528\u6237\u4f7f\u7528\u89c4\u5219</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>"
                            + "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>2.1</span><span style='font-size:9.0pt;color:#666666'>\u7528\u6237\u5728\u7533\u8bf7<span class=GramE>\u4f7f\u7528\u793a\u4f8b</span><spanlang=EN-US>\u4e91</span>\u7f51\u7edc\u670d\u52a1\u65f6\uff0c\u5fc5\u987b<span class=GramE>\u5411\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u63d0\u4f9b\u51c6\u786e\u7684\u4e2a\u4eba\u8d44\u6599\uff0c\u5982\u4e2a\u4eba\u8d44\u6599\u6709\u4efb\u4f55\u53d8\u52a8\uff0c\u5fc5\u987b\u53ca\u65f6\u66f4\u65b0\u3002\u56e0\u7528\u6237\u63d0\u4f9b\u4e2a\u4eba\u8d44\u6599\u4e0d\u51c6\u786e\u3001\u4e0d\u771f\u5b9e\u800c\u5f15\u53d1\u7684\u4e00\u5207\u540e\u679c\u7531\u7528\u6237\u627f\u62c5\u3002"
                            + "<spanlang=EN-US><br>2.2</span>\u7528\u6237\u4e0d\u5e94\u5c06\u5176<span class=GramE>\u8d26\u53f7</span>\u3001\u5bc6\u7801\u8f6c\u8ba9\u3001\u51fa\u501f\u6216\u4ee5\u4efb\u4f55\u8131\u79bb\u7528\u6237\u63a7\u5236\u7684\u5f62\u5f0f\u4ea4\u7531\u4ed6\u4eba\u4f7f\u7528\u3002\u5982\u7528\u6237\u53d1\u73b0\u5176<spanclass=GramE>\u8d26\u53f7</span>\u906d\u4ed6\u4eba\u975e\u6cd5\u4f7f\u7528\uff0c\u5e94\u7acb\u5373<span class=GramE>\u901a\u77e5\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u3002\u56e0\u9ed1\u5ba2\u884c\u4e3a\u6216\u7528\u6237\u7684\u4fdd\u7ba1\u758f\u5ffd\u5bfc\u81f4<spanclass=GramE>\u8d26\u53f7</span>\u3001\u5bc6\u7801\u906d\u4ed6\u4eba\u975e\u6cd5\u4f7f\u7528\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\u3002"
                            + "<spanlang=EN-US><br>2.3</span>\u7528\u6237\u5e94\u5f53\u4e3a\u81ea\u8eab\u6ce8\u518c<span class=GramE>\u5e10\u6237</span>\u4e0b\u7684\u4e00\u5207\u884c\u4e3a\u8d1f\u8d23\uff0c\u56e0\u7528\u6237\u884c\u4e3a\u800c\u5bfc\u81f4\u7684\u7528\u6237\u81ea\u8eab\u6216\u5176\u5b83\u4efb\u4f55\u7b2c\u4e09\u65b9\u7684\u4efb\u4f55\u635f\u5931\u6216\u635f\u5bb3\uff0c<spanclass=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u4e0d\u627f\u62c5\u8d23\u4efb\u3002"
                            + "<span lang=EN-US><br>2.4</span>\u7528\u6237\u7406\u89e3\u5e76\u63a5\u53d7<span class=GramE>\u6837\u4f8b\u7f51</span>\u63d0\u4f9b\u7684\u670d\u52a1\u4e2d\u53ef\u80fd\u5305\u62ec\u5e7f\u544a\uff0c\u7528\u6237\u540c\u610f\u5728\u4f7f\u7528\u8fc7\u7a0b\u4e2d<spanclass=GramE>\u663e\u793a\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u548c\u7b2c\u4e09<span class=GramE>\u65b9\u4f9b\u5e94</span>\u5546\u3001\u5408\u4f5c\u4f19\u4f34\u63d0\u4f9b\u7684\u5e7f\u544a\u3002"
                            + "<spanlang=EN-US><br>2.5</span>\u7528\u6237\u5728<span class=GramE>\u4f7f\u7528\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u7f51\u7edc\u670d\u52a1\u8fc7\u7a0b\u4e2d\uff0c\u5fc5\u987b\u9075\u5faa\u4ee5\u4e0b\u539f\u5219\uff1a"
                            + "<spanlang=EN-US><br>2.5.1</span>\u9075\u5b88\u4e2d\u56fd\u6709\u5173\u7684\u6cd5\u5f8b\u548c\u6cd5\u89c4\uff1b<span lang=EN-US><br>2.5.2</span>\u9075\u5b88\u6240\u6709\u4e0e\u7f51\u7edc\u670d\u52a1\u6709\u5173\u7684\u7f51\u7edc\u534f\u8bae\u3001\u89c4\u5b9a\u548c\u7a0b\u5e8f\uff1b<span lang=EN-US><br>2.5.3</span>\u4e0d\u5f97\u4e3a\u4efb\u4f55\u975e\u6cd5\u76ee\u7684\u800c\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\uff1b"
                            + "<span lang=EN-US><br>2.5.4</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\u8fdb\u884c\u4efb\u4f55\u53ef\u80fd\u5bf9\u4e92\u8054\u7f51\u6216\u79fb\u52a8<spanclass=GramE>\u7f51\u6b63\u5e38</span>\u8fd0\u8f6c\u9020\u6210\u4e0d\u5229\u5f71\u54cd\u7684\u884c\u4e3a\uff1b"
                            + "<span lang=EN-US><br>2.5.5</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u63d0\u4f9b\u7684\u7f51\u7edc\u670d\u52a1\u4e0a\u4f20\u3001\u5c55\u793a\u6216\u4f20\u64ad\u4efb\u4f55\u865a\u5047\u7684\u3001\u9a9a\u6270\u6027\u7684\u3001\u4e2d\u4f24\u4ed6\u4eba\u7684\u3001\u8fb1\u9a82\u6027\u7684\u3001\u6050\u5413\u6027\u7684\u3001\u5eb8\u4fd7\u6deb\u79fd\u7684\u6216\u5176\u5b83\u4efb\u4f55\u975e\u6cd5\u7684\u4fe1\u606f\u8d44\u6599\uff1b"
                            + "<spanlang=EN-US><br>2.5.6</span>\u4e0d\u5f97<span class=GramE>\u4fb5\u72af\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u548c\u5176\u5b83\u4efb\u4f55\u7b2c\u4e09\u65b9\u7684\u4e13\u5229\u6743\u3001\u8457\u4f5c\u6743\u3001\u5546\u6807\u6743\u3001\u540d\u8a89\u6743\u6216\u5176\u5b83\u4efb\u4f55\u5408\u6cd5\u6743\u76ca\uff1b"
                            + "<spanlang=EN-US><br>2.5.7</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\u8fdb\u884c\u4efb\u4f55<spanclass=GramE>\u4e0d\u5229\u4e8e\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u7684\u884c\u4e3a\uff1b"
                            + "<span lang=EN-US><br>2.5.8</span>\u5982\u53d1\u73b0\u4efb\u4f55\u975e\u6cd5\u4f7f\u7528\u7528\u6237<span class=GramE>\u8d26\u53f7</span>\u6216<span class=GramE>\u8d26\u53f7</span>\u51fa\u73b0\u5b89\u5168\u6f0f\u6d1e\u7684\u60c5\u51b5\uff0c\u5e94\u7acb\u5373<spanclass=GramE>\u901a\u544a\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u3002"
                            + "<span lang=EN-US><br>2.6</span>\u5982\u7528\u6237\u5728\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u65f6\u8fdd\u53cd\u4efb\u4f55\u4e0a\u8ff0\u89c4\u5b9a\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u6216\u5176\u6388\u6743\u7684\u4eba\u6709\u6743\u8981\u6c42\u7528\u6237\u6539\u6b63\u6216\u76f4\u63a5\u91c7\u53d6\u4e00\u5207\u5fc5\u8981\u7684\u63aa\u65bd\uff08\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u66f4\u6539\u6216\u5220\u9664\u7528\u6237\u6536\u85cf\u7684\u5185\u5bb9\u7b49\u3001\u6682\u505c\u6216\u7ec8\u6b62\u7528\u6237\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u7684\u6743\u5229\uff09\u4ee5\u51cf\u8f7b\u7528\u6237\u4e0d\u5f53\u884c\u4e3a\u9020\u6210\u7684\u5f71\u54cd\u3002<spanlang=EN-US><o:p></o:p></span></span></p>"
                            + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>3.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u670d\u52a1\u53d8\u66f4\u3001\u4e2d\u65ad\u6216\u7ec8\u6b62</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>"
                            + "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>3.1</span><span style='font-size:9.0pt;color:#666666'>\u9274\u4e8e\u7f51\u7edc\u670d\u52a1\u7684\u7279\u6b8a\u6027\uff0c\u7528\u6237<spanclass=GramE>\u540c\u610f\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u6709\u6743\u6839\u636e\u4e1a\u52a1\u53d1\u5c55\u60c5\u51b5\u968f\u65f6\u53d8\u66f4\u3001\u4e2d\u65ad\u6216\u7ec8\u6b62\u90e8\u5206\u6216\u5168\u90e8\u7684\u7f51\u7edc\u670d\u52a1\u800c\u65e0\u9700\u901a\u77e5\u7528\u6237\uff0c\u4e5f\u65e0\u9700\u5bf9\u4efb\u4f55\u7528\u6237\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff1b"
                            + "<spanlang=EN-US><br>3.2</span>\u7528\u6237\u7406\u89e3\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u9700\u8981\u5b9a\u671f\u6216\u4e0d\u5b9a\u671f\u5730\u5bf9\u63d0\u4f9b\u7f51\u7edc\u670d\u52a1\u7684\u5e73\u53f0\uff08\u5982\u4e92\u8054\u7f51\u7f51\u7ad9\u3001\u79fb\u52a8\u7f51\u7edc\u7b49\uff09\u6216\u76f8\u5173\u7684\u8bbe\u5907\u8fdb\u884c\u68c0\u4fee\u6216\u8005\u7ef4\u62a4\uff0c\u5982\u56e0\u6b64\u7c7b\u60c5\u51b5\u800c\u9020\u6210\u7f51\u7edc\u670d\u52a1\u5728\u5408\u7406\u65f6\u95f4\u5185\u7684\u4e2d\u65ad\uff0c<spanclass=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u65e0\u9700\u4e3a\u6b64\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff0c<span class=GramE>\u4f46\u793a\u4f8b</span><spanlang=EN-US>\u4e91</span>\u5e94\u5c3d\u53ef\u80fd\u4e8b\u5148\u8fdb\u884c\u901a\u544a\u3002<span class=apple-converted-space><spanlang=EN-US>&nbsp;</span></span>"
                            + "<span lang=EN-US><br>3.3</span>\u5982\u53d1\u751f\u4e0b\u5217\u4efb\u4f55\u4e00\u79cd\u60c5\u5f62\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u6709\u6743\u968f\u65f6\u4e2d\u65ad\u6216\u7ec8\u6b62\u5411\u7528\u6237\u63d0\u4f9b\u672c\u300a\u534f\u8bae\u300b\u9879\u4e0b\u7684\u7f51\u7edc\u670d\u52a1\uff08\u5305\u62ec\u6536\u8d39\u7f51\u7edc\u670d\u52a1\uff09\u800c\u65e0\u9700\u5bf9\u7528\u6237\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff1a"
                            + "<spanlang=EN-US><br>3.3.1</span>\u7528\u6237\u63d0\u4f9b\u7684\u4e2a\u4eba\u8d44\u6599\u4e0d\u771f\u5b9e\uff1b<span lang=EN-US><br>3.3.2</span>\u7528\u6237\u8fdd\u53cd\u672c\u300a\u534f\u8bae\u300b\u4e2d\u89c4\u5b9a\u7684\u4f7f\u7528\u89c4\u5219\u3002<span lang=EN-US><o:p></o:p></span></span></p>"
                            + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>4.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u77e5\u8bc6\u4ea7\u6743</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>"
                            + "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>4.1 \u4e91</span><span style='font-size:9.0pt;color:#666666'>\u63d0\u4f9b\u7684\u7f51\u7edc\u670d\u52a1\u4e2d\u5305\u542b\u7684\u4efb\u4f55\u6587\u672c\u3001\u56fe\u7247\u3001\u56fe\u5f62\u3001\u97f3\u9891\u548c<spanlang=EN-US>/</span>\u6216\u89c6\u9891\u8d44\u6599\u5747\u53d7\u7248\u6743\u3001\u5546\u6807\u548c<span lang=EN-US>/</span>\u6216\u5176\u5b83\u8d22\u4ea7\u6240\u6709\u6743\u6cd5\u5f8b\u7684\u4fdd\u62a4\uff0c\u672a\u7ecf\u76f8\u5173\u6743\u5229\u4eba\u540c\u610f\uff0c\u4e0a\u8ff0\u8d44\u6599\u5747\u4e0d\u5f97\u7528\u4e8e\u4efb\u4f55\u5546\u4e1a\u76ee\u7684\u3002"
                            + "<spanlang=EN-US><br>4.2 \u4e91</span>\u4e3a\u63d0\u4f9b\u7f51\u7edc\u670d\u52a1\u800c\u4f7f\u7528\u7684\u4efb\u4f55\u8f6f\u4ef6\uff08\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u8f6f\u4ef6\u4e2d\u6240\u542b\u7684\u4efb\u4f55<span class=GramE>\u56fe\u8c61</span>\u3001\u7167\u7247\u3001\u52a8\u753b\u3001\u5f55\u50cf\u3001\u5f55\u97f3\u3001\u97f3\u4e50\u3001\u6587\u5b57\u548c\u9644\u52a0\u7a0b\u5e8f\u3001\u968f\u9644\u7684\u5e2e\u52a9\u6750\u6599\uff09\u7684\u4e00\u5207\u6743\u5229\u5747\u5c5e\u4e8e\u8be5\u8f6f\u4ef6\u7684\u8457\u4f5c\u6743\u4eba\uff0c\u672a\u7ecf\u8be5\u8f6f\u4ef6\u7684\u8457\u4f5c\u6743\u4eba\u8bb8\u53ef\uff0c\u7528\u6237\u4e0d\u5f97\u5bf9\u8be5\u8f6f\u4ef6\u8fdb\u884c\u53cd\u5411\u5de5\u7a0b\uff08<spanlang=EN-US>reverse engineer</span>\uff09\u3001\u53cd\u5411\u7f16\u8bd1\uff08<span lang=EN-US>decompile</span>\uff09\u6216\u53cd\u6c47\u7f16\uff08<spanlang=EN-US>disassemble</span>\uff09\u3002<span lang=EN-US><o:p></o:p></span></span></p>"
                            + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>5.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u9690\u79c1\u4fdd\u62a4</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>"
                            + "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>5.1</span><span style='font-size:9.0pt;color:#666666'>\u4fdd\u62a4\u7528\u6237\u9690\u79c1<span class=GramE>\u662f\u793a\u4f8b</span><spanlang=EN-US>\u4e91</span>\u7684\u4e00\u9879\u57fa\u672c\u653f\u7b56\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u4fdd\u8bc1\u4e0d\u5bf9\u5916\u516c\u5f00\u6216\u5411\u7b2c\u4e09\u65b9\u63d0\u4f9b\u5355\u4e2a\u7528\u6237\u7684\u6ce8\u518c\u8d44\u6599\u53ca\u7528\u6237\u5728\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u65f6\u5b58\u50a8<spanclass=GramE>\u5728\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u7684\u975e\u516c\u5f00\u5185\u5bb9\uff0c\u4f46\u4e0b\u5217\u60c5\u51b5\u9664\u5916\uff1a"
                            + "<spanlang=EN-US><br>5.1.1</span>\u4e8b\u5148\u83b7\u5f97\u7528\u6237\u7684\u660e\u786e\u6388\u6743\uff1b<span lang=EN-US><br>5.1.2</span>\u6839\u636e\u6709\u5173\u7684\u6cd5\u5f8b\u6cd5\u89c4\u8981\u6c42\uff1b<span lang=EN-US><br>5.1.3</span>\u6309\u7167\u76f8\u5173\u653f\u5e9c\u4e3b\u7ba1\u90e8\u95e8\u7684\u8981\u6c42\uff1b<span lang=EN-US><br>5.1.4</span>\u4e3a\u7ef4\u62a4\u793e\u4f1a\u516c\u4f17\u7684\u5229\u76ca\uff1b<span lang=EN-US><br>5.1.5</span>\u4e3a<span class=GramE>\u7ef4\u62a4\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u7684\u5408\u6cd5\u6743\u76ca\u3002"
                            + "<spanlang=EN-US><br>5.2</span><span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u53ef\u80fd\u4f1a\u4e0e\u7b2c\u4e09\u65b9\u5408\u4f5c\u5411\u7528\u6237\u63d0\u4f9b\u76f8\u5173\u7684\u7f51\u7edc\u670d\u52a1\uff0c\u5728\u6b64\u60c5\u51b5\u4e0b\uff0c\u5982\u8be5\u7b2c\u4e09\u65b9\u540c\u610f\u627f\u62c5<spanclass=GramE>\u4e0e\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u540c\u7b49\u7684\u4fdd\u62a4\u7528\u6237\u9690\u79c1\u7684\u8d23\u4efb\uff0c<spanclass=GramE>\u5219\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u6709\u6743\u5c06\u7528\u6237\u7684\u6ce8\u518c\u8d44\u6599\u7b49\u63d0\u4f9b\u7ed9\u8be5\u7b2c\u4e09\u65b9\u3002<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span>"
                            + "<spanlang=EN-US><br>5.3</span>\u5728\u4e0d\u900f\u9732\u5355\u4e2a\u7528\u6237\u9690\u79c1\u8d44\u6599\u7684\u524d\u63d0\u4e0b\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u6709\u6743\u5bf9\u6574\u4e2a\u7528\u6237\u6570\u636e\u5e93\u8fdb\u884c\u5206\u6790\u5e76\u5bf9\u7528\u6237\u6570\u636e\u5e93\u8fdb\u884c\u5546\u4e1a\u4e0a\u7684\u5229\u7528\u3002<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span>"
                            + "<spanlang=EN-US><br>5.4</span><span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u5236\u5b9a\u4e86\u4ee5\u4e0b\u56db\u9879\u9690\u79c1\u6743\u4fdd\u62a4\u539f\u5219\uff0c\u6307\u5bfc\u6211\u4eec\u5982\u4f55\u6765\u5904\u7406\u4ea7\u54c1\u4e2d\u6d89\u53ca\u5230\u7528\u6237\u9690\u79c1\u6743\u548c\u7528\u6237\u4fe1\u606f\u7b49\u65b9\u9762\u7684\u95ee\u9898\uff1a"
                            + "<spanlang=EN-US><br></span>\uff08<span lang=EN-US>1</span>\uff09 \u5229\u7528\u6211\u4eec\u6536\u96c6\u7684\u4fe1\u606f\u4e3a\u7528\u6237\u63d0\u4f9b\u6709\u4ef7\u503c\u7684\u4ea7\u54c1\u548c\u670d\u52a1\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>2</span>\uff09 \u5f00\u53d1\u7b26\u5408\u9690\u79c1\u6743\u6807\u51c6\u548c\u9690\u79c1\u6743\u60ef\u4f8b\u7684\u4ea7\u54c1\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>3</span>\uff09 \u5c06\u4e2a\u4eba\u4fe1\u606f\u7684\u6536\u96c6\u900f\u660e\u5316\uff0c\u5e76\u7531\u6743\u5a01\u7b2c\u4e09\u65b9\u76d1\u7763\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>4</span>\uff09 \u5c3d\u6700\u5927\u7684\u52aa\u529b\u4fdd\u62a4\u6211\u4eec\u638c\u63e1\u7684\u4fe1\u606f\u3002"
                            + "<span lang=EN-US><br></span>\u60a8\u53ef<span class=GramE>\u901a\u8fc7\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\u67e5\u770b\u6211\u4eec\u6709\u5173\u9690\u79c1\u4fdd\u62a4\u7684\u8be6\u7ec6\u5185\u5bb9\uff0c\u7f51\u5740\u4e3a\uff1a</span><spanlang=EN-US><a href=\"http://www.site.example/privacy/index.html\" target=\"_blank\"><spanstyle='font-size:9.0pt;color:#000099'>http://www.site.example/privacy/index.html</span></a></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><o:p></o:p></span></p>"
                            + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>6.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u514d\u8d23\u58f0\u660e</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>"
                            + "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>6.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>\u793a\u4f8b</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>\u4e91</span><span class=GramE><spanstyle='font-size:9.0pt;color:#666666'>\u4e0d</span></span><span style='font-size:9.0pt;color:#666666'>\u62c5\u4fdd\u7f51\u7edc\u670d\u52a1\u4e00\u5b9a\u80fd\u6ee1\u8db3\u7528\u6237\u7684\u8981\u6c42\uff0c\u4e5f<span class=GramE>\u4e0d</span>\u62c5\u4fdd\u7f51\u7edc\u670d\u52a1\u4e0d\u4f1a\u4e2d\u65ad\uff0c\u5bf9\u7f51\u7edc\u670d\u52a1\u7684\u53ca\u65f6\u6027\u3001\u5b89\u5168\u6027\u3001\u51c6\u786e\u6027\u4e5f\u90fd\u4e0d\u4f5c\u62c5\u4fdd\u3002"
                            + "<spanlang=EN-US><br>6.2</span><span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u4e0d\u4fdd\u8bc1\u4e3a\u5411\u7528\u6237\u63d0\u4f9b\u4fbf\u5229\u800c\u8bbe\u7f6e\u7684\u5916\u90e8\u94fe\u63a5\u7684\u51c6\u786e\u6027\u548c\u5b8c\u6574\u6027\uff0c\u540c\u65f6\uff0c\u5bf9\u4e8e\u8be5\u7b49\u5916\u90e8\u94fe\u63a5\u6307\u5411\u7684<spanclass=GramE>\u4e0d\u7531\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u5b9e\u9645\u63a7\u5236\u7684\u4efb\u4f55\u7f51\u9875\u4e0a\u7684\u5185\u5bb9\uff0c<spanclass=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\u3002"
                            + "<span lang=EN-US><br>6.3</span>\u5bf9\u4e8e\u56e0\u7535\u4fe1\u7cfb\u7edf\u6216\u4e92\u8054\u7f51\u7f51\u7edc\u6545\u969c\u3001\u8ba1\u7b97\u673a\u6545\u969c\u6216\u75c5\u6bd2\u3001\u4fe1\u606f\u635f\u574f\u6216\u4e22\u5931\u3001\u8ba1\u7b97\u673a\u7cfb\u7edf\u95ee\u9898\u6216\u5176\u5b83\u4efb\u4f55\u4e0d\u53ef\u6297\u529b\u539f\u56e0\u800c\u4ea7\u751f\u635f\u5931\uff0c<spanclass=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff0c\u4f46\u5c06\u5c3d\u529b\u51cf\u5c11\u56e0\u6b64\u800c\u7ed9\u7528\u6237\u9020\u6210\u7684\u635f\u5931\u548c\u5f71\u54cd\u3002<spanlang=EN-US><o:p></o:p></span></span></p>"
                            + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>7.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u6cd5\u5f8b\u53ca\u4e89\u8bae\u89e3\u51b3</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>"
                            + "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>7.1</span><span style='font-size:9.0pt;color:#666666'>\u672c\u534f\u8bae\u9002\u7528\u4e2d\u534e\u4eba\u6c11\u5171\u548c\u56fd\u6cd5\u5f8b\u3002"
                            + "<spanlang=EN-US><br>7.2</span>\u56e0\u672c\u534f\u8bae\u5f15\u8d77\u7684\u6216\u4e0e\u672c\u534f\u8bae\u6709\u5173\u7684\u4efb\u4f55\u4e89\u8bae\uff0c\u5404\u65b9\u5e94\u53cb\u597d\u534f\u5546\u89e3\u51b3\uff1b\u534f\u5546\u4e0d\u6210\u7684\uff0c\u4efb\u4f55\u4e00\u65b9\u5747\u53ef\u5c06\u6709\u5173\u4e89\u8bae\u63d0\u4ea4\u81f3\u5317\u4eac\u4ef2\u88c1\u59d4\u5458\u4f1a\u5e76\u6309\u7167\u5176\u5c4a\u65f6\u6709\u6548\u7684\u4ef2\u88c1\u89c4\u5219\u4ef2\u88c1\uff1b\u4ef2\u88c1\u88c1\u51b3\u662f\u7ec8\u5c40\u7684\uff0c\u5bf9\u5404\u65b9\u5747\u6709\u7ea6\u675f\u529b\u3002<spanlang=EN-US><o:p></o:p></span></span></p>"
                            + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>8.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u5176\u5b83\u6761\u6b3e</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>"
                            + "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>8.1</span><span style='font-size:9.0pt;color:#666666'>\u5982\u679c\u672c\u534f\u8bae\u4e2d\u7684\u4efb\u4f55\u6761\u6b3e\u65e0\u8bba\u56e0\u4f55\u79cd\u539f\u56e0\u5b8c\u5168\u6216\u90e8\u5206\u65e0\u6548\u6216\u4e0d\u5177\u6709\u6267\u884c\u529b\uff0c\u6216\u8fdd\u53cd\u4efb\u4f55\u9002\u7528\u7684\u6cd5\u5f8b\uff0c\u5219\u8be5\u6761\u6b3e\u88ab\u89c6\u4e3a\u5220\u9664\uff0c\u4f46\u672c\u534f\u8bae\u7684\u5176\u4f59\u6761\u6b3e\u4ecd\u5e94\u6709<spanclass=GramE>\u6548</span>\u5e76\u4e14\u6709\u7ea6\u675f\u529b\u3002"
                            + "<span lang=EN-US><br>8.2</span><span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u6709\u6743\u968f\u65f6\u6839\u636e\u6709\u5173\u6cd5\u5f8b\u3001\u6cd5\u89c4\u7684\u53d8\u5316\u4ee5\u53ca\u516c\u53f8\u7ecf\u8425\u72b6\u51b5\u548c\u7ecf\u8425\u7b56\u7565\u7684\u8c03\u6574\u7b49\u4fee\u6539\u672c\u534f\u8bae\uff0c\u800c\u65e0\u9700\u53e6\u884c\u5355\u72ec\u901a\u77e5\u7528\u6237\u3002\u4fee\u6539\u540e\u7684\u534f\u8bae\u4f1a\u5728<spanlang=EN-US>\u4e91</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\uff08</span><span lang=EN-US><a href=\"http://www.site.example/\"target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.site.example</span></a></span><spanstyle='font-size:9.0pt;color:#666666'>\uff09\u4e0a\u516c\u5e03\u3002\u7528\u6237\u53ef\u968f\u65f6\u901a\u8fc7<span lang=EN-US>\u4e91</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\u6d4f\u89c8\u6700\u65b0\u670d\u52a1\u534f\u8bae\u6761\u6b3e\u3002\u5f53\u53d1\u751f\u6709\u5173\u4e89\u8bae\u65f6\uff0c\u4ee5\u6700\u65b0\u7684\u534f\u8bae\u6587\u672c\u4e3a\u51c6\u3002\u5982\u679c\u4e0d<spanclass=GramE>\u540c\u610f\u793a\u4f8b<span lang=EN-US>\u4e91</span>\u5bf9</span>\u672c\u534f\u8bae\u76f8\u5173\u6761\u6b3e\u6240\u505a\u7684\u4fee\u6539\uff0c\u7528\u6237\u6709\u6743\u505c\u6b62\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u3002\u5982\u679c\u7528\u6237\u7ee7\u7eed\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\uff0c\u5219\u89c6\u4e3a\u7528\u6237<spanclass=GramE>\u63a5\u53d7\u793a\u4f8b<span lang=EN-US>\u4e91</span>\u5bf9</span>\u672c\u534f\u8bae\u76f8\u5173\u6761\u6b3e\u6240\u505a\u7684\u4fee\u6539\u3002"
                            + "<spanlang=EN-US><br>8.3</span><span class=GramE>\u793a\u4f8b</span><span lang=EN-US>\u4e91</span>\u5728\u6cd5\u5f8b\u5141\u8bb8\u6700\u5927\u8303\u56f4\u5bf9\u672c\u534f\u8bae\u62e5\u6709\u89e3\u91ca\u6743\u4e0e\u4fee\u6539\u6743\u3002<spanlang=EN-US><o:p></o:p></span></span></p><p class=MsoNormal><span lang=EN-US><o:p>&nbsp;</o:p></span></p></div></body></html>",
                            null);
                }
            }
        });
        contractText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.secondarySize);
        contractText.setTextColor(Color.parseColor("#bababa"));
        contractParentRow.addView(contractText, labelParams);

        // Applies the stored highlight preference to hintText. setHintColor skips the call when
        // that view is null.
        setHintColor(SharedPrefs.isHintHighlighted(activity));
        return contractParentRow;
    }

    /**
     * Runs the submit checks in order: hide the keyboard, check the network, then the name,
     * password, verify code and contract. The first failing check focuses its field or shows its
     * dialog and stops. Only when every check passes are the values handed to operationListener.
     * With no listener set, a valid form produces no request.
     */
    private void doRegister() {
        Logger.log("RegisterName", new Object[] {"------------ register begin ------------------ "});

        NetworkUtil.hideSoftInput(activity);
        // checkNetwork receives the not-connected message and extra, and a false return stops
        // registration before any field is validated.
        if (!NetworkUtil.checkNetwork(activity, LoginStrings.getString(StringKey.network_not_connected), extra)) {
            return;
        }

        String username = nameEdit.getText().toString();
        if (!checkUsername(username)) {
            nameEdit.requestFocus();
            return;
        }

        String password = pwdEdit.getText().toString();
        if (!checkPassword(password)) {
            pwdEdit.requestFocus();
            return;
        }

        Logger.log("RegisterName", new Object[] {"username and password check ok"});

        String verifyCode = codeEdit.getText().toString();
        // An empty code blocks submission only while the server has asked for one. Otherwise the
        // code field is ignored even if it holds text.
        if (TextUtils.isEmpty(verifyCode) && needVerifyCode == true) {
            codeEdit.requestFocus();
            showTip(LoginStrings.getString(StringKey.pay_security_code_hint_tip), codeRow);
            return;
        }
        // An unchecked contract box opens a cancelable dialog. The negative button finishes the
        // whole activity. The positive button only closes the soft keyboard, which leaves the form
        // in place so the user can tick the box.
        if (!contractCheck.isChecked()) {
            CustomDialog dialog = new CustomDialog(activity, extra);
            dialog.setContent(null, LoginStrings.getString(StringKey.reg_approve_contract));
            dialog.setNegativeButton(LoginStrings.getString(StringKey.reg_cancle),
                    new CustomDialog.DialogCallback() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
            dialog.setPositiveButton(LoginStrings.getString(StringKey.reg_back_check),
                    new CustomDialog.DialogCallback() {
                        @Override
                        public void onClick(View v) {
                            NetworkUtil.closeSoftInput((Context) activity);
                        }
                    });
            dialog.setCancelable(true);
            dialog.show();
        } else {
            if (operationListener != null) {
                // Sends the typed code and verifyToken only while needVerifyCode is true, and
                // empty strings otherwise. This view is passed as the callback, so the server
                // answer arrives in onResult.
                operationListener.onRegister(username,
                        password,
                        needVerifyCode == true ? verifyCode : "",
                        needVerifyCode == true ? verifyToken : "",
                        RegisterName.this);
            }
        }
    }


    /**
     * Safe to call with no tip showing. Setting the field to null is what lets showTip tell
     * whether an overlay is present.
     */
    private void removeTip() {
        if (tipContainer != null) {
            rootFrame.removeView(tipContainer);
            tipContainer = null;
        }
    }

    /**
     * Starts a new VerifyCodeTask on every call, with the activity's intent. VerifyImageLoader
     * applies the returned token and image to this form.
     */
    private void requestVerifyCode() {
        new VerifyCodeTask(activity, activity.getIntent()).request(new VerifyImageLoader());
    }

    /**
     * The field that submits gets DONE, and the fields before it get NEXT. The code field becomes
     * the submitting field only while needVerifyCode is true. Call this again whenever that flag
     * changes.
     */
    private void updateImeOptions() {
        if (needVerifyCode) {
            nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    private void hideClearButtons() {
        nameClear.setVisibility(View.GONE);
        pwdClear.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Toggles click and focus on all three edit fields together. The null checks let it be called
     * even when the views were never created.
     */
    public void setInputsEnabled(boolean enabled) {
        if (nameEdit != null) {
            nameEdit.setClickable(enabled);
            nameEdit.setFocusable(enabled);
            nameEdit.setFocusableInTouchMode(enabled);
        }
        if (pwdEdit != null) {
            pwdEdit.setClickable(enabled);
            pwdEdit.setFocusable(enabled);
            pwdEdit.setFocusableInTouchMode(enabled);
        }
        if (codeEdit != null) {
            codeEdit.setClickable(enabled);
            codeEdit.setFocusable(enabled);
            codeEdit.setFocusableInTouchMode(enabled);
        }
    }


    @Override
    public void onResult(boolean status, Map result) {
        // The result body carries the account credentials, so only the status code is logged.
        Logger.log("RegisterName", new Object[] {"++++++++++++++ register ok result = "
                + result.get("http_error_code")});

        CustomDialog failBuilder = null;
        try {
            // Reset before parsing, so only a 5010 or 5011 answer in this same response turns the
            // code requirement back on.
            needVerifyCode = false;
            JSONObject resultJson = null;
            int errctCode = -1;
            String errmsg = null;
            // The HTTP code is compared as text against "0". Any other value, including a missing
            // key, leaves resultJson null and errctCode at -1, which the switch sends to its
            // default branch.
            if (String.valueOf(0).equalsIgnoreCase((String) result.get("http_error_code"))) {
                resultJson = new JSONObject((String) result.get("result"));
                // getInt and getString throw when a key is missing. A body without "errmsg", even
                // with errno 0, therefore goes to the catch block and clears the form.
                errctCode = resultJson.getInt("errno");
                errmsg = resultJson.getString("errmsg");
            }

            showErrorByCode(errctCode);

            switch (errctCode) {
                // On success, the account is taken from loginemail for email names and from
                // username otherwise, and the login type is "6" for email and "1" otherwise. The
                // list [account, password, type, qid] goes to the listener under
                // "to_back_by_titlebar". Without a listener, a success dialog is prepared instead.
                case 0:
                    JSONObject dataJson = resultJson
                            .getJSONObject("data");
                    String username = dataJson
                            .getString("username");
                    String qid = dataJson
                            .getString("qid");
                    final String loginemail = dataJson
                            .getString("loginemail");
                    String verify = dataJson
                            .getString("password");
                    if (operationListener != null) {
                        ArrayList<String> params = new ArrayList<String>();
                        params.add(isEmailAccount ? loginemail : username);
                        params.add(verify);
                        params.add(isEmailAccount ? "6" : "1");
                        params.add(qid);
                        operationListener.onOperation(
                                "to_back_by_titlebar", params,
                                null);
                    } else {
                        failBuilder = new CustomDialog(activity, extra);
                        failBuilder.setPositiveButton(LoginStrings.getString(StringKey.confirm), null);
                        failBuilder
                                .setContent(null,
                                        String.format(LoginStrings.getString(StringKey.reg_success),
                                                username));
                        failBuilder.setCancelable(false);
                        failBuilder.show();
                    }
                    break;
                // 5010 reveals the code row, focuses it, fetches an image and shows the "verify
                // needed" tip, keeping any code already typed.
                case 5010:
                    needVerifyCode = true;
                    codeRow.setVisibility(View.VISIBLE);
                    codeEdit.requestFocus();
                    requestVerifyCode();
                    showTip(LoginStrings.getString(StringKey.reg_verify_need), codeRow);
                    break;
                // 5011 does the same as 5010 but first clears the typed code, so the user enters a
                // fresh one for the new image.
                case 5011:
                    needVerifyCode = true;
                    codeEdit.setText("");
                    codeRow.setVisibility(View.VISIBLE);
                    codeEdit.requestFocus();
                    requestVerifyCode();
                    showTip(LoginStrings.getString(StringKey.reg_verify_error), codeRow);
                    break;
                case 1030:
                    nameEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_account_vacant), nameRow);
                    break;
                case 1252:
                    showTip(LoginStrings.getString(StringKey.reg_mid_invalid), nameRow);
                    break;
                case 1250:
                    showTip(LoginStrings.getString(StringKey.reg_req_source), nameRow);
                    break;
                case 1251:
                    showTip(LoginStrings.getString(StringKey.reg_encryption_invalid), nameRow);
                    break;
                case 1033:
                    nameEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_account_type), nameRow);
                    break;
                case 1034:
                    nameEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_account_length), nameRow);
                    break;
                case 1035:
                    nameEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_account_invalid), nameRow);
                    break;
                // Caches the name as taken, like checkNameExists does. Resubmitting the same name
                // within 180000 ms fails locally in checkUsername without a request.
                case 1037:
                    lastCheckedName = nameEdit.getText().toString();
                    if (!TextUtils.isEmpty(lastCheckedName)) {
                        lastCheckTime = System.currentTimeMillis();
                    }
                    nameEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_account_used), nameRow);
                    break;
                // Both 1060 and 1070 clear the password and refocus it, and differ only in the tip
                // text shown on pwdRow.
                case 1060:
                    pwdEdit.setText("");
                    pwdEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_pwd_invalid), pwdRow);
                    break;
                case 1070:
                    pwdEdit.setText("");
                    pwdEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_pwd_poor), pwdRow);
                    break;
                case 232:
                    nameEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_mail_format), nameRow);
                    break;
                case 231:
                    nameEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_name_too_long), nameRow);
                    break;
                case 225:
                    nameEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_name_invalid), nameRow);
                    break;
                case 215:
                    nameEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_name_vacant), nameRow);
                    break;
                case 213:
                    nameEdit.requestFocus();
                    showTip(LoginStrings.getString(StringKey.reg_name_used), nameRow);
                    break;
                // Unlisted codes, including -1 from a failed HTTP call, show the server's errmsg
                // on the name row when there is one. Otherwise they show the generic IO toast,
                // since errmsg is still null when the body was never parsed.
                default:
                    Logger.warn("RegisterName", errctCode + " | " + errmsg);
                    if (!TextUtils.isEmpty(errmsg)) {
                        showTip(errmsg, nameRow);
                    } else {
                        ToastUtils.show(activity, LoginStrings.getString(StringKey.io_exception),
                                Toast.LENGTH_SHORT, Gravity.BOTTOM);
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.error("RegisterName", "on result error!", e);
            clearInputs();
            ToastUtils.show(activity, LoginStrings.getString(StringKey.io_exception),
                    Toast.LENGTH_SHORT, Gravity.BOTTOM);
        }

        // failBuilder is non-null only on the success path without a listener. It is made
        // non-cancelable and shown here, after the try block.
        if (failBuilder != null) {
            failBuilder.setCancelable(false);
            failBuilder.show();
        }
    }

    @Override
    public void clearInputs() {
        removeTip();

        verifyToken = "";
        pwdEdit.setText("");
        nameEdit.setText("");
        codeEdit.setText("");
        nameEdit.clearFocus();
        pwdEdit.clearFocus();

        codeRow.setVisibility(View.GONE);
    }

    /**
     * Red "#e46052" when a warning should stand out, grey otherwise. The call does nothing until
     * hintText refers to a view.
     */
    public void setHintColor(boolean isCheckWarning) {
        if (hintText != null) {
            hintText.setTextColor(isCheckWarning ? Color.parseColor("#e46052") : Color.GRAY);
        }
    }

    @Override
    public void focusName() {
        nameEdit.requestFocus();
        setHintColor(SharedPrefs.isHintHighlighted(activity));
    }

    /**
     * Accessor used by HintHandler, which is static and reaches the rows only through the owning
     * view.
     */
    public View getPwdRow() {

        return pwdRow;
    }

    public View getNameRow() {

        return nameRow;
    }

    public void setAccount(String accountName) {
        // An empty or null name leaves the field unchanged. A non-empty one goes through the name
        // watcher like typed text, including the 100-character filter and the length message.
        if (!TextUtils.isEmpty(accountName)) {
            nameEdit.setText(accountName);
        }
    }

    /**
     * Must be set before registering, before the agreement link is used and before a success
     * result arrives. Until then those actions do nothing or fall back to the local success
     * dialog.
     */
    public void setOperationListener(RegisterMainLayout.OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Applies a verify-image response to the form. The JSON data holds the token under "sc" and a
     * Base64 image under "bitmap".
     */
    private class VerifyImageLoader extends VerifyCodeCallback {

        @Override
        public void onComplete(String errmsg, Context con) {
            // The superclass call comes first because getData() returns the response data that the
            // callback receives there.
            super.onComplete(errmsg, con);
            Bitmap bitmap = null;
            String verifyImage = getData();
            if (!TextUtils.isEmpty(verifyImage)) {
                try {
                    JSONObject verifyImageObject = new JSONObject(verifyImage);
                    // The token is stored before the image is decoded, so it is updated even when
                    // the bitmap cannot be decoded. optString gives an empty string when "sc" is
                    // absent.
                    verifyToken = verifyImageObject.optString("sc");
                    String imageString = verifyImageObject
                            .optString("bitmap");
                    byte[] bytes = Base64Util.decode(imageString, 23);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (JSONException e) {
                    Logger.error("RegisterName", "decode verify bmp error!", e);
                }

                // If decoding returns no bitmap, the previous image or the theme placeholder stays
                // on screen.
                if (bitmap != null) {
                    Logger.debug("RegisterName", "size: " + bitmap.getWidth() + " | " + bitmap.getHeight());
                    codeImage.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Static with a WeakReference so that messages still queued do not keep the registration view,
     * and through it the activity, reachable.
     */
    private static class HintHandler extends Handler {

        private WeakReference ownerRef;

        public HintHandler(RegisterName layout) {
            ownerRef = new WeakReference(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterName layout = (RegisterName) ownerRef.get();

            int errno = msg.what;
            String tip = null;
            View targetView = null;

            if (errno == 100) {
                // The message object is the CharSequence from onTextChanged, and String.valueOf
                // measures its length when the message is handled, not when it was sent.
                int len = String.valueOf(msg.obj).length();
                if (len > 100) {
                    tip = String.format(LoginStrings.getString(StringKey.reg_name_too_long), 100);
                    targetView = layout.getNameRow();
                } else if (len >= 2) {
                    return;
                } else {
                    tip = String.format(LoginStrings.getString(StringKey.reg_name_too_short), 2);
                    targetView = layout.getNameRow();
                }
            } else if (errno == 101) {
                int len = String.valueOf(msg.obj).length();
                if (len > 20) {
                    tip = String.format(LoginStrings.getString(StringKey.reg_pwd_too_long), 20);
                    targetView = layout.getPwdRow();
                } else if (len >= 6) {
                    return;
                } else {
                    tip = String.format(LoginStrings.getString(StringKey.reg_pwd_too_short), 6);
                    targetView = layout.getPwdRow();
                }
            } else {
                return;
            }

            layout.showTip(tip, targetView);
        }

    }

    /**
     * Attached only to pwdEdit, so it handles the submit action from the password keyboard. A
     * handled action returns true so that the IME does no default handling. Any other action
     * returns false, which keeps the default behavior, such as moving focus on NEXT.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            Logger.log("RegisterName", new Object[] {"actionId = " + actionId});
            // Accepts DONE and action id 0 (KEYCODE_UNKNOWN's value). A null event is an IME
            // action, and for key events only ACTION_UP proceeds, so a key's down and up together
            // submit once.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_UNKNOWN) {
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    // While the code row is visible, an empty code is consumed without
                    // registering. Otherwise an empty password is consumed without registering. In
                    // either case the keyboard action is swallowed, and doRegister is not reached
                    // with that field blank.
                    if (codeRow.getVisibility() == View.VISIBLE) {
                        String codeStr = codeEdit.getText().toString();
                        if (TextUtils.isEmpty(codeStr)) {
                            return true;
                        }
                        doRegister();
                        Logger.log("RegisterName", new Object[] {""});
                    } else {
                        String pwdStr = pwdEdit.getText().toString();
                        if (TextUtils.isEmpty(pwdStr)) {
                            return true;
                        }
                        doRegister();
                        Logger.log("RegisterName", new Object[] {""});
                    }
                }
                // Returned for DONE and action 0 even when nothing was submitted, such as a
                // key-down event. This stops the default action from also running.
                return true;
            }
            return false;
        }
    };

}
