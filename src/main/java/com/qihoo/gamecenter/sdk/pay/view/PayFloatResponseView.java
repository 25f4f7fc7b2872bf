/*
 * Builds the body of a payment result float and, after a result is shown, may swap its content for
 * a prompt to set a payment password or a password limit. createContentView lays out a title, a
 * divider and a PayResponseContent in a vertical root, and showPayResult fills them in. For result
 * code 0, showPayResult calls refreshPwdViews, which reads saved preferences to choose between the
 * password guide, the limit setter or neither. The limit setter's button submits the chosen amount
 * through PayPwdSetTask, saves the outcome in preferences and then sends action 65285 to
 * payAction, as the guide's callbacks also do. The static payFloatShown flag is set on a code 0
 * result and cleared when a guide or limit view replaces the content.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdLimitSetView;
import com.qihoo.gamecenter.sdk.pay.component.GuideSettingPwdView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatBase;
import com.qihoo.gamecenter.sdk.pay.component.PayResponseContent;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.page.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.task.PayPwdSetTask;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;

public class PayFloatResponseView extends PayFloatBase {
    /**
     * Static, so every instance shares it. It becomes true on a code 0 result in showPayResult and
     * stays true until refreshPwdViews adds a replacement view; it is left true when no guide is
     * needed or when both password and limit are already set.
     */
    public static boolean payFloatShown = false;
    private String sourceTag = "";

    /**
     * Holds the string extras read here: order_source_real picks the back label, and
     * qihoo_user_id, access_token and pwd_token are sent with the limit request.
     */
    private Intent intent;
    /**
     * Vertical root built by createContentView. The two containers below are appended under the
     * response content on demand, and each is replaced rather than stacked when it is rebuilt.
     */
    private LinearLayout rootLayout;
    private LinearLayout setPwdContainer;
    private LinearLayout limitContainer;

    private TextView titleView;
    private View divider;
    private PayResponseContent responseContent;

    /**
     * Non-null only while a limit request is in flight; submitPwdLimit starts no other request
     * until the callback resets this field.
     */
    private PayPwdSetTask setLimitTask;

    /**
     * Sends the limit view's amount to the server and, when the server accepts it, stores the
     * switch and amount in preferences so later checks see the limit as set.
     */
    private void submitPwdLimit(final PayPwdLimitSetView limitSetView) {
        final long currentLimitAmount = limitSetView.getCurrentLimitAmount();
        // The amount is multiplied by 100 before it is sent and stored, so a value of 200 from the
        // limit view becomes 20000.
        final long amount = currentLimitAmount * 100;
        final String stoken = intent.getStringExtra("qihoo_user_id");
        final String token = intent.getStringExtra("access_token");
        final String pwdToken = intent.getStringExtra("pwd_token");
        // A second click while a request is still running returns here without starting another
        // task.
        if (setLimitTask != null) return;
        setLimitTask = new PayPwdSetTask(activity, new HttpCallback<PayPwdSetTask.PayPwdSetResult>() {
            @Override
            public void onResult(int code, String message, PayPwdSetTask.PayPwdSetResult data) {
                // Cleared first so the button can submit again after any outcome, including an
                // error code.
                setLimitTask = null;
                LoadingDialog.INSTANCE.dismiss();
                // A non-zero code shows the returned message as it is; the limit counts as enabled
                // only for code 0 with a non-null result whose isSuccess is true.
                if (code != 0) {
                    ToastUtils.show(activity, message);
                } else {
                    if (data != null && data.isSuccess()) {
                        if (DisplayUtils.isStatEnabled(activity)) {
                            QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_open_limit", null);
                        }
                        ToastUtils.show(activity, "\u60a8\u7684\u5c0f\u989d\u514d\u5bc6\u652f\u4ed8\u5df2\u5f00\u542f");
                        BiPayHelper.setLimitSwitch(true);
                        // Saving the switch makes a later refreshPwdViews treat the limit as set
                        // and skip the limit setter; the stored amount is the value already
                        // multiplied by 100.
                        PrefsUtils.putBoolean(activity, "pay_pwd_limit_switch", true);
                        PrefsUtils.putLong(activity, "pay_pwd_limit", amount);
                    } else {
                        ToastUtils.show(activity, "\u5b89\u5168\u989d\u5ea6\u8bbe\u7f6e\u5931\u8d25");
                    }
                }
                // \u6536\u8d77\u7a97\u53e3
                if (payAction != null) {
                    // Runs after every outcome (success, failure or error code), so action 65285
                    // is sent once the request finishes, provided a callback was set.
                    payAction.onAction(65285, null);
                }
            }
        });
        // Arguments are passed in this order: the user id extra, the access token, the multiplied
        // amount as a string, the literal Y and the password token.
        setLimitTask.execute(stoken, token, String.valueOf(amount), "Y", pwdToken);
    }

    private LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * Stores the intent for the extras the other methods read; no views are created here, only in
     * createContentView.
     */
    public PayFloatResponseView(Activity activity, Intent intent, String sourceTag) {
        super(activity, intent);
        this.sourceTag = sourceTag;
        this.intent = intent;
    }

    /**
     * Both source checks read order_source_real on each call. Only 1 and 2 get their own back
     * label; any other value, null included, gets the default label.
     */
    private boolean isCouponSource() {
        String source = intent.getStringExtra("order_source_real");
        return "1".equals(source);
    }

    private boolean isDirectSource() {
        String source = intent.getStringExtra("order_source_real");
        return "2".equals(source);
    }

    /**
     * Returns null, so this float supplies no pay button listener to the base class.
     */
    @Override
    protected OnClickListener createPayBtnListener() {
        return null;
    }

    /**
     * Builds the set-password guide below the response content. Any earlier guide container is
     * removed first, so repeated calls leave only one.
     */
    private void addSetPwdGuide() {
        if (setPwdContainer != null) rootLayout.removeView(setPwdContainer);
        LinearLayout.LayoutParams setPwdlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setPwdlayoutParams.topMargin = DisplayUtils.dipToPx(activity, 20);
        // Gravity 1 is Gravity.CENTER_HORIZONTAL and orientation 1 is vertical, the same values
        // the other containers here use.
        setPwdlayoutParams.gravity = 1;
        setPwdContainer = new LinearLayout(activity);
        setPwdContainer.setOrientation(1);
        setPwdContainer.setGravity(1);
        setPwdContainer.setLayoutParams(setPwdlayoutParams);
        rootLayout.addView(setPwdContainer);

        int padding = DisplayUtils.dipToPx(activity, 16);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params1.leftMargin = padding;
        params1.rightMargin = padding;
        params1.topMargin = padding;
        params1.bottomMargin = padding;

        // The guide gets the intent and the value 1. Its back callback sends action 65285
        // directly, while its set callback sends it only after the password page reports an
        // action.
        GuideSettingPwdView guideSettingView = new GuideSettingPwdView(activity, intent, 1, new GuideSettingPwdView.Callback() {
            @Override
            public void onSetPassword() {
                // Without a network the page is not opened; a toast is shown and the float stays
                // as it is.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.show(activity, "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u662f\u5426\u53ef\u7528");
                    return;
                }
                if (DisplayUtils.isStatEnabled(activity)) {
                    QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_set_mobile_password_click", null);
                }

                // The password page reports back through its own ActionCallback. Whatever action
                // it sends, this float ignores the arguments and forwards 65285 to payAction.
                ForgetPwdPage forgetPwdPage = new ForgetPwdPage(activity);
                forgetPwdPage.setActionCallback(new ActionCallback() {
                    @Override
                    public void onAction(int i, View view, Object... objects) {
                        if (payAction != null) {
                            payAction.onAction(65285, null);
                        }
                    }
                });
                forgetPwdPage.show(false);
            }

            @Override
            public void onBack() {
                if (DisplayUtils.isStatEnabled(activity)) {
                    QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_back_click", null);
                }
                if (payAction != null) {
                    payAction.onAction(65285, null);
                }
            }
        });

        setPwdContainer.addView(guideSettingView, params1);
    }

    /**
     * Builds the limit setter and a confirm button below the response content, first removing any
     * earlier limit container.
     */
    private void addLimitSetting() {
        if (limitContainer != null) rootLayout.removeView(limitContainer);

        LinearLayout.LayoutParams limitContainerlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        limitContainerlayoutParams.gravity = 1;
        limitContainer = new LinearLayout(activity);
        limitContainer.setOrientation(1);
        limitContainer.setGravity(1);
        limitContainer.setLayoutParams(limitContainerlayoutParams);
        rootLayout.addView(limitContainer);

        int bottomSpace = DisplayUtils.dipToPx(activity, 16);
        LinearLayout.LayoutParams limitLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        limitLayoutParams.bottomMargin = bottomSpace;
        // Declared final so the button listener can read its switch state and amount at click
        // time.
        final PayPwdLimitSetView limitSetView = new PayPwdLimitSetView(activity);
        limitSetView.setParams(false, 20000, null);
        limitContainer.addView(limitSetView, limitLayoutParams);

        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 40));
        btnLayoutParams.bottomMargin = bottomSpace;
        btnLayoutParams.leftMargin = DisplayUtils.dipToPx(activity, 20);
        btnLayoutParams.rightMargin = DisplayUtils.dipToPx(activity, 20);
        final Button positiveBtn = new Button(activity);
        positiveBtn.setTextColor(Color.BLACK);
        positiveBtn.setText("\u8fd4\u56de\u6e38\u620f");
        positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14));
        resHelper.setStateBackground(positiveBtn, -1073741670, -1073741668, -1073741669);
        positiveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch on, a loading dialog is shown and the request is submitted; the
                // request callback dismisses the dialog. With the switch off, action 65285 is sent
                // at once and no request is made.
                if (limitSetView.isSwitchOn()) {
                    LoadingDialog.INSTANCE.show(activity, "\u6b63\u5728\u8bbe\u7f6e,\u8bf7\u7a0d\u540e...");
                    submitPwdLimit(limitSetView);
                } else {
                    // The stat event sits inside this check, so it is recorded only when payAction
                    // exists.
                    if (payAction != null) {
                        payAction.onAction(65285, null);
                        if (DisplayUtils.isStatEnabled(activity)) {
                            QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_not_modify_limit_back_click", null);
                        }
                    }
                }
            }
        });
        limitContainer.addView(positiveBtn, btnLayoutParams);
    }

    /**
     * Decides what follows a code 0 result and does nothing unless
     * BiPayHelper.shouldGuidePwdSetting() returns true. A pay_pwd_switch value of 1 counts as a
     * password being set; any other value counts as not set.
     */
    private void refreshPwdViews() {
        int isSetPwd = PrefsUtils.getInt(activity, "pay_pwd_switch");
        boolean isSetLimit = PrefsUtils.getBoolean(activity, "pay_pwd_limit_switch");
        PayLog.debug("PayFloatResponse", "PreferenceUtils.isSetPwd:" + isSetPwd);
        PayLog.debug("PayFloatResponse", "PreferenceUtils.isSetLimit:" + isSetLimit);

        if (BiPayHelper.shouldGuidePwdSetting()) {
            if (isSetPwd == 1) {
                // \u8bbe\u7f6e\u4e86\u652f\u4ed8\u5bc6\u7801\u8fd8\u8981\u8bae\u4e00\u4e0b\u662f\u5426\u8bbe\u7f6e\u4e86\u5c0f\u989d\u514d\u5bc6,\u5982\u679c\u53ef\u4ee5\u5c0f\u989d\u514d\u5bc6,\u5426\u5219\u8bbe\u7f6e\u5c0f\u989d\u514d\u5bc6
                if (isSetLimit) {
                    // With both password and limit set, the response content stays visible and
                    // payFloatShown keeps its true value.
                    return;
                }
                // The response content is hidden rather than removed, so the replacement view
                // shows in its place while showPayResult can still make it visible again.
                responseContent.setVisibility(View.GONE);
                addLimitSetting();
            } else {
                // \u672a\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801\u9700\u5148\u5f15\u5bfc\u4e0b\u8bbe\u7f6e,\u7136\u540e\u518d\u9009\u62e9\u5c0f\u989d\u514d\u5bc6
                responseContent.setVisibility(View.GONE);
                addSetPwdGuide();
            }

            // Reached only after one of the two replacement views has been added.
            payFloatShown = false;
        }
    }

    /**
     * Only result codes 0 and 1 change the views; any other code leaves them untouched. Both
     * handled codes prefix the title with a space. createContentView must have run first, since it
     * creates titleView, divider and responseContent.
     */
    public void showPayResult(int resultCode, String title, String message, OrderResponse.OrderResult orderResult) {
        switch (resultCode) {
            case 0: {
                payFloatShown = true;
                titleView.setText(" " + title);
                responseContent.setContent(resultCode, message, null);
                // Only code 0 recolours the divider; code 1 keeps the background set in
                // createContentView.
                divider.setBackgroundColor(-8010673);
                responseContent.setVisibility(View.VISIBLE);
                // Called after the content is made visible so refreshPwdViews can hide it again
                // when a guide is due.
                refreshPwdViews();
                break;
            }
            // Unlike code 0, which passes null, code 1 passes orderResult to the content and sets
            // the back label by order source.
            case 1: {
                titleView.setText(" " + title);
                responseContent.setContent(resultCode, message, orderResult);
                responseContent.setVisibility(View.VISIBLE);
                // For example, order_source_real 1 picks the second label, 2 picks the third, and
                // a missing extra picks the first.
                if (!isCouponSource() && !isDirectSource()) {
                    responseContent.setBackToGame("\u8fd4\u56de\u6e38\u620f");
                } else if (isCouponSource()) {
                    responseContent.setBackToGame("\u8fd4\u56de\u4ee3\u91d1\u5238\u5546\u57ce");
                } else if (isDirectSource()) {
                    responseContent.setBackToGame("\u8fd4\u56de");
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Empty: all view setup happens in createContentView.
     */
    @Override
    protected void onInitialized() {
    }

    @Override
    public void setPayAction(ActionCallback actionCallback) {
        super.setPayAction(actionCallback);
        // The callback reaches the response content only if createContentView has already built
        // it; a callback set earlier reaches only the base class.
        if (responseContent != null) responseContent.setPayCallback(actionCallback);
    }

    /**
     * Builds the fixed part of the float: title, divider and response content in a vertical,
     * horizontally centred root. initWidth is passed on to the response content only.
     */
    @Override
    protected View createContentView(int initWidth) {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(1);
        rootLayout.setGravity(1);

        int verticalSpace = DisplayUtils.dipToPx(activity, 12);

        LinearLayout.LayoutParams titleLayoutParams = createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleLayoutParams.bottomMargin = verticalSpace;
        titleView = new TextView(activity);
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setGravity(1);
        titleView.setTextColor(-10066330);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, the same unit the button text size in
        // addLimitSetting uses.
        titleView.setTextSize(1, DisplayUtils.scaleTextSize(activity, 20));
        titleView.setSingleLine();
        rootLayout.addView(titleView);

        // The divider is an empty View with WRAP_CONTENT height, so its visible height comes from
        // the background that resHelper applies.
        LinearLayout.LayoutParams dividerLayoutParams = createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dividerLayoutParams.bottomMargin = verticalSpace;
        divider = new View(activity);
        divider.setLayoutParams(dividerLayoutParams);
        resHelper.setBackground(divider, -1073741601);
        rootLayout.addView(divider);

        LinearLayout.LayoutParams responseLayoutParams = createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        responseLayoutParams.topMargin = verticalSpace;
        responseLayoutParams.bottomMargin = verticalSpace;
        this.responseContent = new PayResponseContent(activity);
        this.responseContent.setLayoutParams(responseLayoutParams);
        this.responseContent.setInitWidth(initWidth);
        rootLayout.addView(this.responseContent);


        // The guide and limit containers are later appended to this same root, after
        // responseContent.
        return rootLayout;
    }
}
