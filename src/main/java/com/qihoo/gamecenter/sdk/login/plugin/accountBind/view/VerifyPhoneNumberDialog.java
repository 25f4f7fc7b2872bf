/*
 * Builds a view for verifying and binding a phone number. The constructor creates the message,
 * input and bottom views, then picks the starting state. If the device reports a number, the view
 * offers to bind it; otherwise it shows an empty input field. The action button's label records
 * the state: clicking it either checks the typed number and reports action 3 or 4 to the
 * VerifyDialogListener, or sends a bind request whose result is shown as a tip and passed to every
 * registered AccountBindCallback. Child views are placed by RelativeLayout rules that point at
 * VerifyViewId ordinals, so the ids and the order views are stacked in must stay in step.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.AccountBindCallback;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.BindRequestManager;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.state.BindStateManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DrawableFactory;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 验证手机号码的基类
public class VerifyPhoneNumberDialog extends RelativeLayout {

    /**
     * Device number read once in createInputView. submitPhoneNumber compares the typed number
     * against it to choose action 4 (same number) or action 3 (any other number).
     */
    protected String localPhoneNumber;
    protected ImageView clearButton;
    protected RelativeLayout contentLayout;
    protected Activity activity;
    /**
     * Passed to NetworkUtil.checkNetwork when the network check runs before validation.
     */
    protected String bindKey;
    /**
     * The current error tip container, or null when no tip is shown. showErrorTip and
     * removeErrorTip use the null check to tell whether a tip exists.
     */
    protected View errorTipLayout;
    /**
     * Source of the optional "bind_message" text, and handed unchanged to the bind request. It
     * must be non-null, because createMessageView reads from it during construction.
     */
    protected Intent intent;
    /**
     * The number this view is working with. createInputView sets it to the device number,
     * submitPhoneNumber sets it to the typed text, and resetToInputState sets it to empty.
     * requestBind saves whatever value it holds when a bind succeeds.
     */
    protected String phoneNumber;
    protected CustEditText phoneEditText;
    protected ThemeManager skinHelper;
    protected CustButton actionButton;
    protected LinearLayout smsTipLayout;
    protected LinearLayout bindOtherLayout;
    protected TextView messageText;
    protected LinearLayout inputLayout;
    /**
     * Supplied from outside through setVerifyProgress. It must be set before requestBind runs,
     * because requestBind and its result callback use it without a null check.
     */
    private ManualLoginProgress verifyProgress; // 验证提示框

    private boolean hasTipShown = false;
    /**
     * This is an untyped list, filled by addCallback and read only as AccountBindCallback entries.
     */
    private ArrayList callbacks = new ArrayList();

    /**
     * Shared by the action button and the bind-other row. Views not compared here are ignored.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button label decides the branch. The verify label means the typed number should
            // be checked; the bind-current label set by showBindCurrent sends the bind request
            // directly.
            if (actionButton == v) {
                if (isVerifyAction()) {
                    submitPhoneNumber();
                } else {
                    requestBind();
                }
            } else if (bindOtherLayout == v) {
                resetToInputState(); // 提示绑定其他号码
            }
        }
    };
    /**
     * Receives the outcome of a successful local check from submitPhoneNumber. It is never
     * null-checked, so callers must pass a listener.
     */
    private VerifyDialogListener resultCallback;

    public VerifyPhoneNumberDialog(Activity activity, String bindKey,
                                   Intent intent, VerifyDialogListener callback) {
        super(activity);

        this.activity = activity;
        this.bindKey = bindKey;
        this.intent = intent;
        resultCallback = callback;

        // Must be set before initViews, because the view builders apply themes through it.
        skinHelper = ThemeManager.getInstance(this.activity);

        initViews(activity);
    }


    /**
     * Picks the starting state from a fresh read of the device number. An empty or null result
     * gives the input state; anything else gives the bind-current state.
     */
    private void checkPhoneNumber() {
        String phone = NetworkUtil.getPhoneNumber(activity);
        Logger2.log("VerifyPhoneNumberDialog", "current phone number = " + phone);

        if (TextUtils.isEmpty(phone)) {
            resetToInputState(); // 提示绑定新号码
        } else {
            showBindCurrent(); // 提示绑定现有号码
        }
    }


    /**
     * The order matters. createInputView must run before checkPhoneNumber, because
     * resetToInputState dereferences phoneEditText. The bottom views come next so their layout
     * rules can refer to the input view's id.
     */
    private void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentLayout);

        // 添加提示文本
        contentLayout.addView(createMessageView(context));

        // 添加输入框
        contentLayout.addView(createInputView(context));

        // 添加底部视图
        addBottomViews(context);

        // Runs last, after every view the state switch toggles has been created, so that state
        // switch can take effect.
        checkPhoneNumber();
    }

    // 当前是否为验证状态
    private boolean isVerifyAction() {
        // Compares against the label that resetToInputState and createActionView set. Any other
        // label, such as the bind-current one, counts as not verifying.
        return actionButton.getText().equals(LoginStrings.get(StringKey.verify_phone_number_action));
    }

    /**
     * 提示绑定现有手机号码
     */
    public void showBindCurrent() {
        // Each view is null-checked, so a subclass whose addBottomViews leaves some of them out
        // still switches state without failing.
        if (inputLayout != null) {
            inputLayout.setVisibility(GONE);
        }

        if (smsTipLayout != null) {
            smsTipLayout.setVisibility(VISIBLE);
        }

        if (bindOtherLayout != null) {
            bindOtherLayout.setVisibility(VISIBLE);
        }

        if (actionButton != null) {
            actionButton.setText(LoginStrings.get(StringKey.verify_phone_number_bind_current));
        }
    }


    // 添加底部视图，这里继承类可以根据需要添加自己的视图
    protected void addBottomViews(Context context) {
        // The rules chain downward: the action row sits below the input, the SMS tip below the
        // action row, and the bind-other row below the SMS tip. A subclass that drops one of these
        // must keep the ids the later rules refer to.
        contentLayout.addView(createActionView(context));
        contentLayout.addView(createSmsTipView(context));
        contentLayout.addView(createBindOtherView(context));
    }


    protected void showErrorTip(String msg) {
        if (errorTipLayout != null) { // 如果已经有错误提示，则直接修改文本内容
            // Id 10001 is the id given to the tip's TextView further down, so repeated errors
            // reuse one view instead of stacking new ones.
            TextView textView = (TextView) (errorTipLayout.findViewById(10001));
            textView.setText(msg);
            return;
        }

        RelativeLayout layout = new RelativeLayout(activity);
        LayoutParams errParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The tip is anchored above the input row through its VerifyViewId ordinal.
        errParams.addRule(RelativeLayout.ABOVE,
                VerifyViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
        contentLayout.addView(layout, errParams);

        final TextView tipView = new TextView(activity);
        tipView.setId(10001);
        tipView.setText(msg);
        tipView.setTextColor(Color.parseColor("#e46052"));
        skinHelper.applyTheme(tipView, -1073741760);
        tipView.setPadding(4, 0, 4, 0);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
        layout.addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // The tip starts invisible and becomes visible only in a Runnable posted to its own queue,
        // so it appears after the current layout work has been handled.
        tipView.setVisibility(INVISIBLE);
        tipView.post(new Runnable() {
            @Override
            public void run() {
                tipView.setVisibility(VISIBLE);
            }
        });

        errorTipLayout = layout;
    }


    /**
     * 注册绑定结果的回调
     */
    public void addCallback(AccountBindCallback callback) {
        // No duplicate check is made. A callback added twice is called twice by notifyCallbacks.
        callbacks.add(callback);
    }

    /**
     * 将结果统一回调给已注册的所有回调
     *
     * @param resultMap 回调结果
     */
    public void notifyCallbacks(Map resultMap) {
        // Callbacks run in the order they were added, on the caller's thread, all receiving the
        // same map object.
        if (callbacks != null) {
            for (Object o : callbacks) {
                AccountBindCallback l = (AccountBindCallback) o;
                l.onResult(resultMap);
            }
        }
    }

    /**
     * 创建第一个文本区域
     */
    protected LinearLayout createMessageView(Context context) {
        LinearLayout ll = new LinearLayout(activity);

        messageText = new TextView(context);

        LayoutParams titleLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.bottomMargin = NetworkUtil.dp(context, 18);
        // Placed below the view that carries the title id; the input row is then chained below
        // this layout's message id.
        titleLayoutParams.addRule(RelativeLayout.BELOW,
                VerifyViewId.VERIFY_PHONE_NUMBER_TITLE_ID.ordinal());
        ll.setLayoutParams(titleLayoutParams);

        ll.setId(VerifyViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());

        LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        ll.addView(messageText, messageParams);

        messageText.setGravity(Gravity.CENTER_VERTICAL);

        // A non-empty "bind_message" extra replaces the default message text; a missing or empty
        // extra keeps the default.
        String bindMessage = intent.getStringExtra("bind_message");
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
        if (TextUtils.isEmpty(bindMessage)) {
            messageText
                    .setText(LoginStrings.get(StringKey.verify_phone_number_message));
        } else {
            messageText.setText(bindMessage);
        }

        messageText.setTextColor(Color.BLACK);

        return ll;
    }

    /**
     * Restores the verify label, so the next button click goes to submitPhoneNumber. It also hides
     * the SMS tip and bind-other rows and clears both the field and the stored phoneNumber.
     */
    public void resetToInputState() {
        if (inputLayout != null) {
            inputLayout.setVisibility(VISIBLE);
        }

        if (actionButton != null) {
            actionButton.setText(LoginStrings.get(StringKey.verify_phone_number_action));
        }

        if (smsTipLayout != null) {
            smsTipLayout.setVisibility(GONE);
        }

        if (bindOtherLayout != null) {
            bindOtherLayout.setVisibility(GONE);
        }

        // 输入框清空并获取焦点
        phoneNumber = "";
        // Clearing the text also runs the TextWatcher, which hides the clear button because the
        // text is now empty.
        phoneEditText.setText("");

        // A Handler created here binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, such as the main thread.
        Handler handler = new Handler();

        // After 200 ms, focus is taken from the current view and given to the field. The focus
        // listener then runs with phoneNumber empty: it puts the cursor at 0, hides the clear
        // button, and may open the keyboard.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View focusView = activity.getCurrentFocus();
                if (focusView != null) {
                    focusView.clearFocus();
                }
                phoneEditText.requestFocus();
            }
        }, 200);
    }

    /**
     * 创建带有输入框的视图
     *
     * @return LinearLayout
     */
    protected LinearLayout createInputView(Context context) {
        // Both fields are set from one read here, so localPhoneNumber equals the pre-filled field
        // text until the user edits it.
        phoneNumber = NetworkUtil.getPhoneNumber(activity);
        localPhoneNumber = phoneNumber;

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, NetworkUtil.dp(context, 47));
        layoutParams.addRule(RelativeLayout.BELOW,
                VerifyViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());

        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(layoutParams);
        ll.setId(VerifyViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        ll.setPadding(NetworkUtil.dp(context, 8), 0, 0, 0);


        TextView textview = new TextView(context);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        textview.setLayoutParams(textViewLayoutParams);
        textview.setTextColor(Color.BLACK);
        textview.setGravity(Gravity.CENTER_VERTICAL);
        textview.setText(LoginStrings.get(StringKey.phone_number));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.INPUT);
        ll.addView(textview);


        phoneEditText = new CustEditText(context);

        phoneEditText.setText(phoneNumber);

        phoneEditText.setTextColor(Color.BLACK);
        phoneEditText.setSingleLine(true);
        LinearLayout.LayoutParams inputEditParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT);
        // A zero width with weight 1 lets the field take whatever width is left between the label
        // and the clear button.
        inputEditParams.weight = 1;
        phoneEditText.setLayoutParams(inputEditParams);
        phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.INPUT);
        phoneEditText.setGravity(Gravity.CENTER_VERTICAL);
        phoneEditText.setHintTextColor(Color.LTGRAY);
        phoneEditText.setHint(LoginStrings.get(StringKey.verify_phone_number_hint));
        phoneEditText.setBackgroundColor(Color.TRANSPARENT);
        phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEditText.setPadding(NetworkUtil.dp(context, 8), 0, 0, 0);

        // 设置输入框输入的长度
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        // Typed input is capped at 11 characters, so the length error in submitPhoneNumber is
        // reached through shorter entries.
        phoneEditText.setFilters(filters);
        phoneEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneEditText.prepareEditorAction();
        phoneEditText.enableEditorAction();
        // 设置点击键盘时的效果
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action is handled for the Done action, or for IME_NULL from a hardware Enter
                // key, only on key-up or when no event is given. This avoids submitting on both
                // key-down and key-up.
                if ((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL)
                        && (event == null
                        || event.getAction() == KeyEvent.ACTION_UP)) {
                    if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
                        submitPhoneNumber();
                    }
                }
                // Returning false leaves the action unconsumed, so the platform's default handling
                // still runs.
                return false;
            }
        });

        phoneEditText.prepareFocusListener();
        phoneEditText.enableFocusListener();
        phoneEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Logger2.log("VerifyPhoneNumberDialog", "onFocusChange, hasFocus = " + hasFocus);

                        if (hasFocus) {
                            if (TextUtils.isEmpty(phoneNumber)) {
                                phoneEditText.setSelection(0);
                                clearButton.setVisibility(View.GONE);
                            } else {
                                // The cursor is placed at the end of the current text, which may
                                // differ from the stored phoneNumber after edits or a clear.
                                phoneEditText.setSelection(phoneEditText.getText().length());
                                clearButton.setVisibility(View.VISIBLE);
                            }

                            // The keyboard opens on focus only when the device has no number of
                            // its own and the field is visible.
                            if (TextUtils.isEmpty(NetworkUtil.getPhoneNumber(activity))
                                    && phoneEditText.getVisibility() == View.VISIBLE) {
                                NetworkUtil.showSoftInput(activity, phoneEditText);
                            }
                        }


                    }
                });

        phoneEditText.prepareTextWatcher();
        phoneEditText.enableTextWatcher();

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible exactly when the field has text.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text clears an existing error tip, so the tip disappears as soon
                // as the user starts correcting. Emptying the field leaves the tip in place.
                if (!TextUtils.isEmpty(s)) {
                    removeErrorTip();
                }
            }
        });
        ll.addView(phoneEditText);


        int margin = NetworkUtil.dp(context, 8);


        clearButton = new ImageView(context);
        LinearLayout.LayoutParams clearButtonParams = new LinearLayout.LayoutParams(
                NetworkUtil.dp(context, 34), NetworkUtil.dp(context, 34));
        clearButton.setLayoutParams(clearButtonParams);
        skinHelper.applyTheme(clearButton, 1073741841);

        clearButton.setVisibility(View.GONE);
        // With 8 dp padding on every side, the 34 dp button leaves an 18 dp area for the icon.
        clearButton.setPadding(margin, margin, margin, margin);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeErrorTip();
                // The tip is removed first because emptying the text does not trigger the
                // watcher's tip removal.
                phoneEditText.setText("");
            }
        });
        ll.addView(clearButton);

        inputLayout = ll;

        return ll;
    }


    /**
     * Safe to call when no tip is shown. Resetting the field to null lets the next showErrorTip
     * build a fresh tip.
     */
    protected void removeErrorTip() {
        if (errorTipLayout != null) {
            contentLayout.removeView(errorTipLayout);
            errorTipLayout = null;
        }
    }


    protected LinearLayout createActionView(Context context) {
        LayoutParams actionLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Anchored below the input row's id with a 12 dp gap; the SMS tip row is then anchored to
        // this row's action id.
        actionLayoutParams.addRule(RelativeLayout.BELOW,
                VerifyViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
        actionLayoutParams.topMargin = NetworkUtil.dp(context, 12);
        LinearLayout actionLayout = new LinearLayout(context);
        actionLayout.setLayoutParams(actionLayoutParams);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.setGravity(Gravity.CENTER);
        actionLayout.setId(VerifyViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());

        actionButton = new CustButton(context);
        LinearLayout.LayoutParams actionButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, NetworkUtil.dp(activity, 47));
        actionButton.setLayoutParams(actionButtonParams);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
        // The initial label is the verify label, so isVerifyAction is true until showBindCurrent
        // changes it.
        actionButton.setText(LoginStrings.get(StringKey.verify_phone_number_action));
        actionButton.prepareClickListener();
        actionButton.enableClickListener();
        actionButton.setOnClickListener(clickListener);
        skinHelper.applySelectorTheme(actionButton, -1073741778, -1073741777, -1073741777);
        actionLayout.addView(actionButton);

        return actionLayout;
    }

    /**
     * 点击验证按钮之后的操作
     */
    protected void submitPhoneNumber() {
        // Any earlier tip is removed first, so only the newest validation message is shown.
        removeErrorTip();
        phoneNumber = phoneEditText.getText().toString();
        Logger2.log("VerifyPhoneNumberDialog", "phone number is " + phoneNumber);
        Logger2.log("VerifyPhoneNumberDialog", "local phone number is " + localPhoneNumber);
        BindStateManager.setLoading(activity, false);

        // On a failed network check the method returns with no error tip of its own.
        if (!NetworkUtil.checkNetwork(activity, LoginStrings.get(StringKey.network_not_connected), bindKey)) {
            return;
        }

        StringKey toastText = null;
        // Checks run in order: empty, non-numeric, length not 11, then the mobile format check.
        // For example, a 10-digit entry fails at the length check, and "12a" fails the numeric
        // check. Each failure falls through to the single showErrorTip at the end.
        if (TextUtils.isEmpty(phoneNumber)) {
            toastText = StringKey.error_empty_phone_number;
        } else {
            if (NetworkUtil.isNumeric(phoneNumber)) { // 判断是否都为数字
                if (phoneNumber.length() != 11) { // 判断电话号码长度
                    toastText = StringKey.error_invaid_phone_number_len;
                } else { // 判断手机号码的自然（包括手机号码的格式）
                    if (NetworkUtil.isMobileNumber(phoneNumber)) {
                        NetworkUtil.hideKeyboard(activity); // 隐藏键盘
                        // A number equal to localPhoneNumber reports action 4 with both the device
                        // number and the typed number. Any other number, including when
                        // localPhoneNumber is null, reports action 3 with no data. resultCallback
                        // must be non-null.
                        if (!phoneNumber.equals(localPhoneNumber)) {
                            resultCallback.onAction(3, -1, null);
                        } else {
                            Map<String, String> resultMap = new HashMap<String, String>();
                            resultMap.put("localPhoneNumber", localPhoneNumber);
                            resultMap.put("phoneNumber", phoneNumber);
                            resultCallback.onAction(4, -1, resultMap);
                        }
                        return;
                    } else {
                        toastText = StringKey.error_invaid_phone_number;
                    }
                }
            } else {
                toastText = StringKey.error_invaid_phone_number;
            }
        }
        // Reached only on a validation failure. Success returns early, so toastText is non-null
        // here.
        showErrorTip(LoginStrings.get(toastText));
    }


    /**
     * 创建底部view，也是占位memolayout
     */
    protected LinearLayout createSmsTipView(Context context) {
        // Twice the 8 dp unit, giving a 16 dp side margin on each edge.
        int memosMargin = NetworkUtil.dp(context, 8) * 2;
        LayoutParams memosLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        memosLayoutParams.addRule(RelativeLayout.BELOW,
                VerifyViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());
        memosLayoutParams.topMargin = NetworkUtil.dp(context, 4);

        memosLayoutParams.leftMargin = memosMargin;
        memosLayoutParams.rightMargin = memosMargin;

        smsTipLayout = new LinearLayout(context);
        smsTipLayout.setPadding(0, 0, 0, NetworkUtil.dp(context, 10));
        smsTipLayout.setId(VerifyViewId.VERIFY_PHONE_SMS_TIP_ID
                .ordinal());
        smsTipLayout.setLayoutParams(memosLayoutParams);
        smsTipLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView leftImg = new ImageView(context);
        int leftImgWidth = NetworkUtil.dp(context, 15);
        LinearLayout.LayoutParams leftImgLayoutParams = new LinearLayout.LayoutParams(
                leftImgWidth, leftImgWidth);
        // The icon takes no extra width; weight 1 on the text lets the text fill the rest of the
        // row and wrap.
        leftImgLayoutParams.weight = 0;
        leftImgLayoutParams.rightMargin = NetworkUtil.dp(context, 3);
        leftImgLayoutParams.topMargin = NetworkUtil.dp(context, 3);
        leftImg.setLayoutParams(leftImgLayoutParams);
        leftImg.setScaleType(ImageView.ScaleType.FIT_XY);
        skinHelper.applyTheme(leftImg, 1073741880);

        smsTipLayout.addView(leftImg);

        // 提示文本
        TextView memosMessage = new TextView(context);
        LinearLayout.LayoutParams memosMessageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        memosMessageLayoutParams.weight = 1;
        memosMessage.setLayoutParams(memosMessageLayoutParams);

        memosMessage.setPadding(0, NetworkUtil.dp(context, 5), 0, NetworkUtil.dp(context, 5));
        memosMessage.setSingleLine(false);
        memosMessage.setText(LoginStrings.get(StringKey.reg_phone_tips2));
        memosMessage.setLineSpacing(NetworkUtil.dp(activity, 3), 1.0f);

        memosMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
        memosMessage.setTextColor(Color.parseColor("#999999"));
        smsTipLayout.addView(memosMessage);
        return smsTipLayout;
    }

    /**
     * 请求联网绑定
     */
    public void requestBind() {
        // The keyboard is hidden and the progress shown before the request starts. Every result
        // path below hides the progress again.
        NetworkUtil.hideKeyboard(activity);
        BindStateManager.setLoading(activity, false);
        verifyProgress.show(LoginStrings.get(StringKey.verify_phone_number_progress));

        System.currentTimeMillis();
        AccountBindCallback callback = new AccountBindCallback() {
            @Override
            public void onResult(final Map resultMap) {
                try {
                    // Expects the map's "result" entry to be a JSON string with an integer
                    // "errno". A missing entry, a non-string value or invalid JSON throws, and the
                    // catch block handles it.
                    JSONObject jsonObject = new JSONObject((String) resultMap.get("result"));
                    int errno = jsonObject.getInt("errno");
                    Logger2.log("VerifyPhoneNumberDialog", "reg result code: "
                            + Integer.toString(errno));
                    // On success the progress switches to the SMS-code message. Callbacks are
                    // notified about 1000 ms later, with bind_type "0" added to the same map.
                    if (errno == 0) {
                        verifyProgress.show(LoginStrings.get(StringKey.verify_sms_code_progress));
                        verifyProgress.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                verifyProgress.hide();
                                resultMap.put("bind_type", "0");
                                notifyCallbacks(resultMap);
                            }
                        }, 1000);
                        // Saves the current phoneNumber field. After showBindCurrent that is the
                        // device number read in createInputView; after a successful submit it is
                        // the typed number.
                        SdkConfig.savePhoneNumber(phoneNumber);
                        // Returning here skips the immediate notifyCallbacks below, so the success
                        // case notifies only through the delayed Runnable.
                        return;
                    } else if (errno == 9997) {
                        // 9997 shows the timeout tip. Like the other failure branches, it switches
                        // back to an empty input field before showing its message.
                        resetToInputState(); // 提示绑定新号码
                        verifyProgress.hide();
                        showErrorTip(LoginStrings.get(StringKey.verify_phone_number_request_timeout));
                    } else if (errno == 1108) { // 此手机号已经绑定了一个跟当前登录用户不同的OtherID的账号，也就是已经绑定了一个账号。
                        resetToInputState(); // 提示绑定新号码
                        verifyProgress.hide();
                        showErrorTip(LoginStrings.get(StringKey.verify_phone_number_phone_has_bind));
                    } else if (errno == 1040) { // 此内部ID已经绑定了一个手机号。
                        resetToInputState(); // 提示绑定新号码
                        verifyProgress.hide();
                        showErrorTip(LoginStrings.get(StringKey.verify_phone_number_account_has_bind));
                    } else {
                        resetToInputState(); // 提示绑定新号码
                        verifyProgress.hide();
                        showErrorTip(LoginStrings.get(StringKey.verify_phone_number_other_tip));
                    }
                    // Each failure branch reaches this line and passes the map on without a
                    // bind_type entry.
                    notifyCallbacks(resultMap);
                } catch (Exception e) {
                    // On a parse error the progress is hidden and callbacks still receive the
                    // original map, so listeners are notified even when the result cannot be read.
                    Logger2.error("VerifyPhoneNumberDialog", "on bind phone res error!", e);
                    verifyProgress.hide();
                    notifyCallbacks(resultMap);
                }
            }
        };

        // The result arrives through the callback above; which thread it runs on depends on
        // BindRequestManager.
        new BindRequestManager().bind(getContext(), intent, callback);
    }


    /**
     * 提示绑定其他手机号码
     */
    protected LinearLayout createBindOtherView(Context context) {

        LayoutParams actionLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, NetworkUtil.dp(activity, 47));
        // Anchored below the SMS tip's id, so it stays last in the chain built by addBottomViews.
        actionLayoutParams.addRule(RelativeLayout.BELOW,
                VerifyViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());

        bindOtherLayout = new LinearLayout(context);
        bindOtherLayout.setLayoutParams(actionLayoutParams);
        bindOtherLayout.setOrientation(LinearLayout.HORIZONTAL);
        bindOtherLayout.setGravity(Gravity.CENTER);
        skinHelper.applySelectorTheme(bindOtherLayout, -1073741824, -1073741823, -1073741823);

        // 中间文字
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvLayoutParams);
        tv.setGravity(Gravity.CENTER);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);

        tv.setText(LoginStrings.get(StringKey.verify_phone_number_bind_other));
        tv.setTextColor(Color.parseColor("#9d892c"));
        bindOtherLayout.addView(tv);

        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(ivParams);
        skinHelper.applyTheme(iv, 1073741826);

        // A click reaches clickListener, which switches the view back to the input state so the
        // user can enter a different number.
        bindOtherLayout.setOnClickListener(clickListener);

        return bindOtherLayout;
    }

    public void setMessageBg(Drawable bg) {
        // No null check here, unlike setTipText. It relies on createMessageView having assigned
        // messageText during construction.
        messageText.setBackgroundDrawable(bg);
    }

    public void setTipText(String text) {
        if (messageText != null) {
            messageText.setText(text);
        }
    }

    /**
     * 设置验证手机号码时的提示
     *
     * @param verifyProgress
     */
    public void setVerifyProgress(ManualLoginProgress verifyProgress) {
        // Must be called before the action button can trigger requestBind.
        this.verifyProgress = verifyProgress;
    }
}
