/*
 * A two-step form that removes the phone binding from the current account. The user first enters
 * the account password, which is MD5-hashed and checked by CheckPasswordRequest. On success the
 * view either sends DelAccountBindRequest at once or, when the account lacks a usable user name
 * and e-mail, turns itself into a user-name step. In that step SetUserNameRequest must succeed
 * before the unbind is sent. The next button and the keyboard's done action both go through
 * onNextClicked, and the nameStep flag decides which request runs. Both buttons are disabled while
 * a request is in flight, and the host hears of progress and the outcome through OnUnbindListener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.request.CheckPasswordRequest;
import com.qihoo.gamecenter.sdk.login.plugin.request.DelAccountBindRequest;
import com.qihoo.gamecenter.sdk.login.plugin.request.RequestCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.SetUserNameRequest;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DrawableFactory;

import java.util.Locale;

import org.json.JSONObject;

public class UnbindPhoneView extends LinearLayout {

    /**
     * False while the field collects the password. Only showNameStep sets it to true, after which
     * every next press submits a user name; nothing in this class sets it back to false.
     */
    private boolean nameStep = false;
    /**
     * Read from the "screen_orientation" intent extra, defaulting to true. It picks the 15 dp or
     * 20 dp margins and whether the buttons sit side by side or stacked.
     */
    private boolean portrait;
    private Activity activity;
    private CustEditText inputView;
    private CustButton nextButton;
    private CustButton cancelButton;
    private Intent intent;
    private ThemeManager resources;
    private TextView titleView;
    private TextView passwordLabel;
    /**
     * Set through setOnUnbindListener. Most callbacks check it for null, but the cancel click and
     * the success branch of unbindAccount call it directly, so it must be set before either can
     * happen.
     */
    private OnUnbindListener unbindListener;

    private OnClickListener cancelClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            unbindListener.onCancel();
        }
    };
    private OnClickListener nextClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onNextClicked();
        }
    };

    /**
     * Delegates to the private constructor for the LinearLayout setup. It then stores activity,
     * resources and portrait before calling initViews, because initViews reads all three. The
     * stored intent is passed on to SetUserNameRequest later.
     */
    public UnbindPhoneView(Activity activity, Intent intent) {
        this(activity);
        this.intent = intent;
        this.activity = activity;
        resources = ThemeManager.getInstance(this.getContext());
        portrait = intent.getBooleanExtra("screen_orientation", true);
        initViews();
    }

    private UnbindPhoneView(Context context) {
        super(context);
    }

    /**
     * Builds three rows top to bottom: a title, an input row holding a label and the edit field,
     * and a button row. The title stays empty until showNameStep gives it text.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(activity);
        titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NetworkUtil.getTextSize(activity, TextSizes.TITLE));
        titleView.setTextColor(0xFF4C4C4C);
        addView(titleView);

        // The margin is 20 dp in landscape and 15 dp in portrait. It is the top margin of the
        // input row and the button row, and in landscape also the gap above the cancel button.
        int margin = NetworkUtil.dip2px(activity, 20);
        if (portrait) {
            margin = NetworkUtil.dip2px(activity, 15);
        }

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, NetworkUtil.dip2px(activity, 47));
        lp.topMargin = margin;
        final int padding = NetworkUtil.dip2px(activity, 8);
        LinearLayout inputArea = new LinearLayout(activity);
        inputArea.setLayoutParams(lp);
        inputArea.setGravity(Gravity.CENTER_VERTICAL);
        inputArea.setOrientation(HORIZONTAL);
        inputArea.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        inputArea.setPadding(padding, 0, 0, 0);
        addView(inputArea);

        passwordLabel = new TextView(activity);
        passwordLabel.setText(LoginStrings.get(StringKey.login_password_is));
        passwordLabel.setTextColor(0xFF4C4C4C);
        passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NetworkUtil.getTextSize(activity, TextSizes.NORMAL));
        inputArea.addView(passwordLabel);
        inputView = new CustEditText(activity);
        inputView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inputView.setHint(LoginStrings.get(StringKey.input_password_hint));
        inputView.setBackgroundColor(Color.TRANSPARENT);
        inputView.setGravity(Gravity.CENTER_VERTICAL);
        inputView.setSingleLine();
        inputView.setHintTextColor(0xFFCCCCCC);
        inputView.setTextColor(0xFF4C4C4C);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NetworkUtil.getTextSize(activity, TextSizes.NORMAL));
        inputView.setPadding(padding, 0, padding, 0);
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.enableClearButton();
        inputView.setPasswordMode();
        // Treats both IME_ACTION_DONE and action id 0 (EditorInfo.IME_NULL, which comes with an
        // enter-key event) as a next press. When a KeyEvent is present, only ACTION_UP submits, so
        // an enter press that delivers both down and up fires once. Returning true consumes both
        // events.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        onNextClicked();
                    }
                    return true;
                }
                return false;
            }
        });
        inputArea.addView(inputView);

        // The normal drawable is passed twice to setStateDrawables, once with the pressed drawable
        // between them; the cancel button below follows the same pattern.
        Drawable nextNormalD = resources.getDrawable(-1073741778);
        Drawable nextPressedD = resources.getDrawable(-1073741777);
        nextButton = new CustButton(activity);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setText(LoginStrings.get(StringKey.next_step));
        nextButton.setDefaultTextSize();
        nextButton.setDefaultPadding();
        nextButton.setOnClickListener(nextClickListener);
        resources.setStateDrawables(nextButton, nextNormalD, nextPressedD, nextNormalD);

        Drawable cancelNormalD = resources.getDrawable(-1073741787);
        Drawable cancelPressedD = resources.getDrawable(-1073741786);
        cancelButton = new CustButton(activity);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setText(LoginStrings.get(StringKey.cancel));
        // Hidden by default; only setCancelEnable(true) shows it.
        cancelButton.setVisibility(View.GONE);
        resources.setStateDrawables(cancelButton, cancelNormalD, cancelPressedD, cancelNormalD);
        cancelButton.setDefaultTextSize();
        cancelButton.setDefaultPadding();
        cancelButton.setOnClickListener(cancelClickListener);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = margin;
        LinearLayout opLayout = new LinearLayout(activity);
        opLayout.setGravity(Gravity.CENTER);
        // In portrait, cancel and next share one row through zero width and weight 1 each, with
        // cancel on the left and 15 dp between them. In landscape they are stacked full width,
        // next on top and cancel below after the margin.
        if (portrait) {
            opLayout.setOrientation(HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    NetworkUtil.dip2px(activity, 47), 1);
            params.rightMargin = NetworkUtil.dip2px(activity, 15);
            opLayout.addView(cancelButton, params);
            opLayout.addView(nextButton, new LinearLayout.LayoutParams(0,
                    NetworkUtil.dip2px(activity, 47), 1));
        } else {
            opLayout.setOrientation(VERTICAL);
            opLayout.addView(nextButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    NetworkUtil.dip2px(activity, 47)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, NetworkUtil.dip2px(activity, 47));
            params.topMargin = margin;
            opLayout.addView(cancelButton, params);
        }

        this.addView(opLayout, lp);
    }

    /**
     * Changes visibility only. Whether the button is enabled is handled separately by the request
     * callbacks.
     */
    public void setCancelEnable(boolean enable) {
        cancelButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setOnUnbindListener(OnUnbindListener listener) {
        unbindListener = listener;
    }

    /**
     * onBeforeRequest is called only before the password check. onRequestFinished is called when
     * that check ends without moving on, and at the start of every unbind response. The name
     * request calls neither.
     */
    public interface OnUnbindListener {

        void onUnbindSuccess();

        void onCancel();

        void onBeforeRequest();

        void onRequestFinished();

    }


    /**
     * Runs the checks in order, and the first one that fails picks the toast. For example, "12345"
     * passes the 2-character minimum but fails digits-only, and "360user" fails the prefix test
     * because of the default-locale upper-casing. A name over 14 characters is rejected before the
     * Chinese-character and special-character checks run. Returns true only when no check fails.
     */
    private boolean checkName(Activity activity, String name) {
        String showTips = null;
        if (TextUtils.isEmpty(name)) {
            showTips = LoginStrings.get(StringKey.pay_login_name_can_not_be_empty);
        } else if (name.length() < 2) {
            String emptyTips = LoginStrings.get(StringKey.reg_name_too_short);
            showTips = String.format(emptyTips, 2);
        } else if (TextUtils.isDigitsOnly(name)) {
            showTips = LoginStrings.get(StringKey.reg_name_only_digit);
        } else if (name.toUpperCase(Locale.getDefault()).startsWith("360U")) {
            showTips = LoginStrings.get(StringKey.reg_name_start_360U);
        } else if (name.length() > 14) {
            String emptyTips = LoginStrings.get(StringKey.reg_name_too_long);
            showTips = String.format(emptyTips, 14);
        } else if (LoginReporter.containsChinese(name)) {
            showTips = LoginStrings.get(StringKey.reg_name_have_chinese);
        } else if (!LoginReporter.isValidName(name)) {
            showTips = LoginStrings.get(StringKey.reg_name_with_special);
        }
        if (showTips != null) {
            ToastUtils.show(activity, showTips);
            return false;
        }
        return true;
    }

    /**
     * Reuses the same views to collect a user name. Both buttons are enabled again because every
     * caller reaches here with them disabled. The input type becomes plain TYPE_CLASS_TEXT and the
     * field is cleared, so the typed password no longer shows.
     */
    private void showNameStep() {
        nameStep = true;
        nextButton.setEnabled(true);
        cancelButton.setEnabled(true);
        titleView.setText(LoginStrings.get(StringKey.set_user_name_note));
        passwordLabel.setText(LoginStrings.get(StringKey.pay_login_user_name_tip));
        inputView.setHint(LoginStrings.get(StringKey.reg_name_hint));
        inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        inputView.setText("");
    }

    /**
     * The trimmed name is checked locally first, and nothing is sent if that check fails. The
     * buttons stay disabled while SetUserNameRequest runs. If the name is accepted, the code goes
     * straight on to unbindAccount and leaves the buttons disabled.
     */
    private void submitName() {
        String name = inputView.getText().toString().trim();
        if (!checkName(activity, name)) {
            return;
        }
        nextButton.setEnabled(false);
        cancelButton.setEnabled(false);
        final SetUserNameRequest request = new SetUserNameRequest(activity, intent);
        request.setUserName(name);
        request.send(new RequestCallback() {
            @Override
            public void onResult(int code, String errMsg, JSONObject result) {
                if (code == 0 && result != null) {
                    final int errno = result.optInt("errno", -1);
                    // 0 and 519 both mean the name was accepted; continue with the unbind
                    if (errno == 0 || errno == 519) {
                        // The name and user info are stored before unbindAccount runs, so they
                        // keep the new name whatever the unbind returns.
                        SdkConfig.setUserName(request.getUserName());
                        LoginInfo.setUserInfo(request.getResult().getUserInfo());
                        unbindAccount();
                    } else if (errno == 5006) {
                        ToastUtils.show(getContext(), LoginStrings.get(StringKey.pay_login_name_can_not_be_empty));
                    } else if (errno == 5016) {
                        ToastUtils.show(getContext(), LoginStrings.get(StringKey.pay_login_expiry));
                    } else if (errno == 5018) {
                        ToastUtils.show(getContext(), LoginStrings.get(StringKey.suggest_name_none_tips));
                    } else if (errno == 200) {
                        ToastUtils.show(getContext(), LoginStrings.get(StringKey.reg_name_only_digit));
                    } else if (errno == 5020) {
                        String emptyTips = LoginStrings.get(StringKey.reg_name_too_short);
                        ToastUtils.show(getContext(), String.format(emptyTips, 2));
                    } else if (errno == 219) {
                        ToastUtils.show(getContext(), LoginStrings.get(StringKey.pay_login_not_exist));
                    } else if (errno == 5023) {
                        ToastUtils.show(getContext(), LoginStrings.get(StringKey.reg_name_start_360U));
                    } else if (errno == 5022) {
                        ToastUtils.show(getContext(), LoginStrings.get(StringKey.reg_name_with_special));
                    } else if (errno == 5021) {
                        String emptyTips = LoginStrings.get(StringKey.reg_name_too_long);
                        ToastUtils.show(getContext(), String.format(emptyTips, 14));
                    } else {
                        ToastUtils.show(getContext(), LoginStrings.get(StringKey.name_set_error));
                    }

                    // Re-enables the buttons for every errno except the two that continue into
                    // unbindAccount. In those two cases the unbind callback decides the button
                    // state.
                    if (errno != 0 && errno != 519) {
                        nextButton.setEnabled(true);
                        cancelButton.setEnabled(true);
                    }
                } else {
                    // A non-zero code or a null body re-enables the buttons without showing any
                    // toast.
                    nextButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * A blank trimmed password focuses the field and shows a toast without sending anything.
     * Otherwise onBeforeRequest fires and both buttons are disabled before the check starts.
     */
    private void submitPassword() {
        if (inputView == null) {
            return;
        }
        final String password = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            inputView.requestFocus();
            ToastUtils.show(activity, LoginStrings.get(StringKey.reinput_card_password));
            return;
        }
        if (unbindListener != null) {
            unbindListener.onBeforeRequest();
        }
        nextButton.setEnabled(false);
        cancelButton.setEnabled(false);
        // Only the MD5 digest of the trimmed password is sent, together with the stored user id;
        // the last argument is null.
        CheckPasswordRequest request = new CheckPasswordRequest(activity, SdkConfig.getUserId(),
                Md5Util.md5(password), null);
        request.send(new RequestCallback() {
            @Override
            public void onResult(int code, String errMsg, JSONObject result) {
                if (code == 0 && result != null) {
                    int errno = result.optInt("errno", -1);
                    if (errno == 0) {
                        JSONObject user = result.optJSONObject("user");
                        if (user != null) {
                            // Example: username "360U12345" with an empty loginemail goes to the
                            // name step, while the same username with an e-mail goes straight to
                            // unbindAccount. A missing "user" object skips this test entirely.
                            String name = user.optString("username");
                            String mail = user.optString("loginemail");
                            // accounts without a real user name or e-mail must set a name first
                            if ((TextUtils.isEmpty(name) || name.toUpperCase().startsWith("360U")) &&
                                    TextUtils.isEmpty(mail)) {
                                if (unbindListener != null) {
                                    unbindListener.onRequestFinished();
                                }
                                showNameStep();
                                return;
                            }
                        }
                        // onRequestFinished is not called here; it fires when the unbind response
                        // arrives, and the buttons stay disabled until then.
                        unbindAccount();
                        return;
                    } else if (errno == 5025) {
                        if (unbindListener != null) {
                            unbindListener.onRequestFinished();
                        }
                        nextButton.setEnabled(false);
                        cancelButton.setEnabled(true);
                        ToastUtils.show(activity, LoginStrings.get(StringKey.unbind_phone_input_pwd_too_times));
                        return;
                    }
                }

                // Any other errno, a non-zero code or a null body ends here with the
                // error_card_password toast and both buttons enabled again.
                if (unbindListener != null) {
                    unbindListener.onRequestFinished();
                }
                nextButton.setEnabled(true);
                cancelButton.setEnabled(true);
                ToastUtils.show(activity, LoginStrings.get(StringKey.error_card_password));
            }
        });
    }

    /**
     * Hides the soft keyboard and then picks the step's submit method, so the button and the
     * keyboard action behave the same way.
     */
    private void onNextClicked() {
        NetworkUtil.hideSoftInput(activity);
        if (nameStep) {
            submitName();
        } else {
            submitPassword();
        }
    }

    /**
     * Reached from the password step and the name step. The token and user id are passed after the
     * callback, and onRequestFinished fires first in every outcome.
     */
    private void unbindAccount() {
        DelAccountBindRequest request = new DelAccountBindRequest(activity);
        request.send(new RequestCallback() {
            @Override
            public void onResult(int code, String errMsg, JSONObject result) {
                if (unbindListener != null) {
                    unbindListener.onRequestFinished();
                }
                int errno = -1;
                if (code == 0 && result != null) {
                    Logger2.log("UnbindPhoneView", "onReqDelAccountBind=", result);
                    errno = result.optInt("errno", -1);
                    if (errno == 0) {
                        // Clears the stored bind phone and sets the refresh flag before the
                        // listener hears of success. The listener is not checked for null here.
                        SdkConfig.setBindPhone(null);
                        SdkConfig.setNeedRefresh(true);
                        unbindListener.onUnbindSuccess();
                        ToastUtils.show(activity, LoginStrings.get(StringKey.unbind_success_tips));
                    } else if (errno == 308) {
                        showNameStep();
                    } else {
                        nextButton.setEnabled(true);
                        cancelButton.setEnabled(true);
                        ToastUtils.show(activity, LoginStrings.get(StringKey.pls_login_to_continue));
                    }
                    return;
                }

                // A transport failure or null body shows unbind_fail_tips. This differs from the
                // pls_login_to_continue toast shown for server errnos other than 0 and 308.
                nextButton.setEnabled(true);
                cancelButton.setEnabled(true);
                ToastUtils.show(activity, LoginStrings.get(StringKey.unbind_fail_tips));

            }
        }, LoginInfo.getToken(), SdkConfig.getUserId());
    }
}
