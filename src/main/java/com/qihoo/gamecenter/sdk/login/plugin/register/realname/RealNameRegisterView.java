/*
 * Builds a scrollable real-name verification form in code: a header with a short notice, a name
 * row and an ID-number row, a submit button, two bind-phone entry points and a switch-account
 * link. Each input's text watcher checks the text on every edit and posts a delayed message to a
 * handler, which pops an error bubble above the offending row. The bubble is kept in a single
 * shared field, so only one is shown at a time. Button presses, bind results and header actions
 * are passed to the operation and close listeners set from outside. setFormState routes through
 * the same handler to choose whether the form or the bind-phone panel is visible.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IdCardValidator;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DrawableFactory;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * A FrameLayout holding one ScrollView, which wraps contentLayout; formLayout and any error-bubble
 * overlay are stacked inside contentLayout.
 */
public class RealNameRegisterView extends FrameLayout {

    private Activity activity;
    private LinearLayout buttonRow;
    private View nameRow;
    private CustEditText nameEdit;
    private View idNumberRow;
    private CustEditText idNumberEdit;
    private FrameLayout contentLayout;
    private LinearLayout formLayout;
    private CustButton submitButton;

    /**
     * Chooses the header built in initViews (closeable or plain) and, when true, keeps the
     * switch-account link hidden; it is read only during construction.
     */
    private boolean bindFirst = true;
    /**
     * The notice text placed under the header; applyState shows or hides it together with the form
     * rows.
     */
    private View tipText;
    /**
     * The overlay currently holding an error bubble, or null when none is shown; showTip replaces
     * it and removeTipView clears it.
     */
    private View tipView;
    /**
     * Compared with "login_after" to pick the notice wording and with "pay_before" to decide on
     * the switch-account link; it is also passed back through onQueryFcm after a bind-phone flow.
     */
    private String pageType = "";


    private CustButton bindPhoneButton;
    private LinearLayout bindPhoneLayout;
    private LinearLayout switchAccountLayout;

    /**
     * Last flags given to setFormState; the visible layout is chosen from the parameters there,
     * not read back from these fields.
     */
    private boolean showForm = true;
    private boolean showBind = true;

    private RealNameRegisterMainLayout.OperationListener operationListener;
    private RealNameRegisterMainLayout.CloseListener closeListener;
    /**
     * Message codes for applyState, handled beside 104 (name tip) and 105 (ID tip); their names
     * don't match what they show, so read applyState before using them.
     */
    private static final int TIP_HIDDEN = 111;
    private static final int TIP_SHOW = 112;
    private static final int TIP_UNKNOWN = 113;



    /**
     * Holds the view only weakly, so delayed validation messages still in the queue do not keep a
     * detached view alive.
     */
    private Handler handler = new ViewHandler(this);
    private ThemeManager styleHelper;

    /**
     * Inflation constructor: it sets neither activity nor any child view, so only the
     * three-argument constructor gives a working form.
     */
    public RealNameRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context is cast to Activity, so it must be one; the style helper has to be ready before
     * initViews because every themed background depends on it.
     */
    public RealNameRegisterView(Context context, boolean bindFirst, String pageType) {
        super(context);
        this.activity = (Activity) context;
        this.bindFirst = bindFirst;
        this.pageType = pageType;
        initStyle();
        initViews();
    }

    private void initStyle() {
        styleHelper = ThemeManager.getInstance(activity);
    }

    /**
     * Builds the whole view tree top to bottom; children are added to formLayout in display order,
     * so changing the sequence of addView calls reorders the screen.
     */
    private void initViews() {
        styleHelper.applyBackground(this, 201326657);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFadingEdgeLength(0);
        scrollView.setVerticalScrollBarEnabled(false);

        addView(scrollView);

        // A FrameLayout rather than a LinearLayout so that showTip can overlay a full-size bubble
        // layer on top of formLayout.
        contentLayout = new FrameLayout(activity);

        scrollView.addView(contentLayout);

        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-1, -2);
        buttonRowParams.setMargins(0, DisplayUtils.dipToPx(activity, 5), 0, DisplayUtils.dipToPx(activity, 5));

        formLayout = new LinearLayout(activity);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        // The top padding is 0, which keeps a row's getTop() inside formLayout equal to its offset
        // inside contentLayout; showTip depends on that to place the bubble.
        formLayout.setPadding(DisplayUtils.dipToPx(activity, 20),
                DisplayUtils.dipToPx(activity, 0), DisplayUtils.dipToPx(activity, 20), DisplayUtils.dipToPx(activity, 24));
        LayoutParams lp2 = new LayoutParams(-1, -1);
        contentLayout.addView(formLayout, lp2);

        // Shared by the name row and the ID row, so both are 40 dp tall with 5 dp above and below.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1,
                DisplayUtils.dipToPx(activity, 40));
        rowParams.setMargins(0, DisplayUtils.dipToPx(activity, 5), 0, DisplayUtils.dipToPx(activity, 5));

        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(-1, -2);
        tipParams.topMargin = DisplayUtils.dipToPx(activity, 5);

        // The two header variants differ only in the close button and in whether the notice gets a
        // 5 dp top margin.
        if (bindFirst) {
            formLayout.addView(createCloseableLogoLayout());

            tipText = createRealNameTip();
            formLayout.addView(tipText, tipParams);
        } else {
            formLayout.addView(createLogoTipLayout());

            tipText = createRealNameTip();
            formLayout.addView(tipText);
        }

        // Name row: a horizontal LinearLayout (orientation 0) with gravity 16, i.e. centred
        // vertically; the edit box takes the leftover width through weight 1 and width 0.
        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        ip.weight = 1;
        LinearLayout.LayoutParams nameTv = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameRow = layout;
        layout.setOrientation(0);
        layout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        layout.setPadding(DisplayUtils.dipToPx(activity, 5), DisplayUtils.dipToPx(activity, 4),
                DisplayUtils.dipToPx(activity, 8), DisplayUtils.dipToPx(activity, 2));
        layout.setGravity(16);
        formLayout.addView(layout, rowParams);

        TextView nameTip = new TextView(activity);
        nameTip.setTextColor(Color.BLACK);
        nameTip.setText(LoginStrings.getString(StringKey.real_name_reg_name_tip));
        nameTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3F);
        layout.addView(nameTip, nameTv);

        nameEdit = new CustEditText(activity);

        nameEdit.setTextColor(Color.BLACK);
        nameEdit.setSingleLine(true);
        nameEdit.setHintTextColor(Color.LTGRAY);
        nameEdit.setHint(LoginStrings.getString(StringKey.real_name_reg_name_hint));
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3F);
        nameEdit.setBackgroundColor(Color.TRANSPARENT);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setPadding(DisplayUtils.dipToPx(activity, 10),
                0, 0, 0);
        nameEdit.applyFocusStyle();
        nameEdit.applyFocusBehavior();
        // Gaining focus forces the soft keyboard visible and asks for it explicitly; the
        // InputMethodManager null check skips that request.
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null) {
                        im.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });

        layout.addView(nameEdit, ip);

        // Clear button for the name, hidden until the field has text; its visibility is toggled by
        // the text watcher below.
        final ImageView clearNameSplit = new ImageView(activity);
        styleHelper.applyBackground(clearNameSplit, 1073741841);
        clearNameSplit.setVisibility(View.GONE);
        clearNameSplit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nameEdit.setText("");

            }
        });

        LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(activity, 20), DisplayUtils.dipToPx(activity, 20));
        layout.addView(clearNameSplit, splitParams);


        // Caps input at 10 characters, the same upper bound isInvalidName enforces, so the length
        // check alone never rejects typed text.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(10);
        nameEdit.setFilters(filters);

        nameEdit.applyInputStyle();
        nameEdit.applyInputBehavior();

        // Debounced validation: each change cancels the pending name tip and, if the text is still
        // invalid, schedules a new one for 500 ms later, so the bubble appears only after typing
        // pauses.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TraceLogger.debug("RealNameRegisterView", "onTextChanged, name");
                handler.removeMessages(104);
                // Emptying the field hides the clear button and removes any bubble, including one
                // shown for the ID row, since both rows share tipView.
                if (TextUtils.isEmpty(s)) {
                    clearNameSplit.setVisibility(View.GONE);
                    removeTipView();
                } else {
                    clearNameSplit.setVisibility(View.VISIBLE);
                    if (isInvalidName(String.valueOf(s))) {
                        Message msg = handler
                                .obtainMessage(104);
                        handler.sendMessageDelayed(msg, 500);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Once the name becomes valid, both the pending message and any visible bubble are
            // dropped at once rather than waiting out the delay.
            @Override
            public void afterTextChanged(Editable s) {
                if (!isInvalidName(String.valueOf(s))) {
                    handler.removeMessages(104);
                    removeTipView();
                }
            }
        });
        // ID row, laid out like the name row, with the same label params and weighted edit params.
        LinearLayout idLayout = new LinearLayout(activity);
        idNumberRow = idLayout;
        idLayout.setOrientation(0);
        idLayout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        idLayout.setPadding(DisplayUtils.dipToPx(activity, 5), DisplayUtils.dipToPx(activity, 4),
                DisplayUtils.dipToPx(activity, 8), DisplayUtils.dipToPx(activity, 2));
        idLayout.setGravity(16);
        formLayout.addView(idLayout, rowParams);

        TextView idtv = new TextView(activity);
        idtv.setTextColor(Color.BLACK);
        idtv.setText(LoginStrings.getString(StringKey.real_name_reg_id_number_tip));
        idtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3F);
        idLayout.addView(idtv, nameTv);
        idNumberEdit = new CustEditText(activity);

        idNumberEdit.setTextColor(Color.BLACK);
        idNumberEdit.setSingleLine(true);
        idNumberEdit.setHintTextColor(Color.LTGRAY);
        idNumberEdit.setHint(LoginStrings.getString(StringKey.real_name_reg_id_number_hint));
        idNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3F);
        idNumberEdit.setBackgroundColor(Color.TRANSPARENT);
        idNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        idNumberEdit.setPadding(DisplayUtils.dipToPx(activity, 10),
                0, 0, 0);

        idLayout.addView(idNumberEdit, ip);

        // Clear button for the ID number, shown only while the field has text.
        final ImageView clearIdNumberSplit = new ImageView(activity);
        clearIdNumberSplit.setBackgroundColor(Color.WHITE);
        styleHelper.applyBackground(clearIdNumberSplit, 1073741841);
        clearIdNumberSplit.setVisibility(View.GONE);
        clearIdNumberSplit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                idNumberEdit.setText("");

            }
        });

        LinearLayout.LayoutParams splitIDParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(activity, 20), DisplayUtils.dipToPx(activity, 20));
        idLayout.addView(clearIdNumberSplit, splitIDParams);


        // Limits the ID field to 18 characters; validity itself is decided by IdCardValidator in
        // isInvalidIdNumber.
        InputFilter[] ipFilter = new InputFilter[1];
        ipFilter[0] = new InputFilter.LengthFilter(18);
        idNumberEdit.setFilters(ipFilter);

        idNumberEdit.applyInputStyle();
        idNumberEdit.applyInputBehavior();

        // Same debounce as the name watcher, using message 105 so the two fields' pending tips
        // cancel only their own messages.
        idNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TraceLogger.debug("RealNameRegisterView", "onTextChanged, id number");
                handler.removeMessages(105);
                if (TextUtils.isEmpty(s)) {
                    clearIdNumberSplit.setVisibility(View.GONE);
                    removeTipView();
                } else {
                    clearIdNumberSplit.setVisibility(View.VISIBLE);
                    String str = String.valueOf(s);
                    if (isInvalidIdNumber(str)) {
                        Message msg = handler
                                .obtainMessage(105);
                        handler.sendMessageDelayed(msg, 500);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isInvalidIdNumber(String.valueOf(s))) {
                    handler.removeMessages(105);
                    removeTipView();
                }
            }
        });

        // Horizontal row that gets no children here; applyState still shows or hides it along with
        // the form.
        buttonRow = new LinearLayout(activity);
        buttonRow.setOrientation(0);
        formLayout.addView(buttonRow, buttonRowParams);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(activity, 40));
        buttonParams.setMargins(0, DisplayUtils.dipToPx(activity, 5), 0, DisplayUtils.dipToPx(activity, 5));
        // Gravity 17 centres the button; these params are shared by the submit and bind-phone
        // buttons, giving both the same 40 dp height and margins.
        buttonParams.gravity = 17;
        submitButton = new CustButton(activity);
        submitButton.setText(LoginStrings.getString(StringKey.real_name_reg_btn));
        submitButton.applyButtonStyle();
        submitButton.applyButtonBehavior();
        // Submission runs only when a network is available; otherwise a toast is shown and the
        // inputs are left untouched.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable((Context) activity)) {
                    submitRealName();
                } else {
                    ToastUtils.showToast(activity,
                            LoginStrings.getString(StringKey.network_not_connected));
                }
            }
        });
        submitButton.setTextColor(Color.WHITE);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);

        styleHelper.setStateBackground(submitButton, 201326667,
                201326668,
                201326668);
        formLayout.addView(submitButton, buttonParams);

        bindPhoneButton = new CustButton(activity);
        bindPhoneButton.setText("绑定手机号认证");
        bindPhoneButton.applyButtonStyle();
        bindPhoneButton.applyButtonBehavior();
        // This bind button starts the bind flow directly, while the one in createBindPhoneView
        // checks the network first; it starts hidden and only applyState's TIP_HIDDEN branch shows
        // it.
        bindPhoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RealNameRegisterView.this.startBindPhone(activity);
            }
        });
        bindPhoneButton.setTextColor(Color.parseColor("#49BFF5"));
        bindPhoneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);

        styleHelper.setStateBackground(bindPhoneButton, 201326663,
                201326664,
                201326664);
        formLayout.addView(bindPhoneButton, buttonParams);
        bindPhoneButton.setVisibility(View.GONE);

        // Bind-phone panel: a notice plus a filled bind button, hidden until applyState's TIP_SHOW
        // branch replaces the form with it.
        bindPhoneLayout = new LinearLayout(activity);
        bindPhoneLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams bindPhoneParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(activity, 50));
        bindPhoneParams.setMargins(0, DisplayUtils.dipToPx(activity, 5), 0, DisplayUtils.dipToPx(activity, 5));
        bindPhoneParams.gravity = 17;

        bindPhoneLayout.addView(createBindPhoneView());
        formLayout.addView(bindPhoneLayout);
        bindPhoneLayout.setVisibility(View.GONE);

        // Tapping the link interrupts the flow through the operation listener, if one is set.
        switchAccountLayout = createSwitchAccountLayout();
        formLayout.addView(switchAccountLayout);
        switchAccountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationListener != null) {
                    operationListener.onInterrupt();
                }
            }
        });

        // Shown only for the plain header on a "pay_before" page; pageType must be non-null here
        // because equals is called on it.
        if (bindFirst || !pageType.equals("pay_before")) {
            switchAccountLayout.setVisibility(View.GONE);
        } else {
            switchAccountLayout.setVisibility(View.VISIBLE);
        }

        // Puts the cursor in the name field when the form first appears.
        focusNameInput();
    }

    /**
     * A right-aligned "switch account" label with a 10 dp top margin; the click handler is
     * attached by the caller.
     */
    private LinearLayout createSwitchAccountLayout() {
        LinearLayout logoLayout = new LinearLayout(activity);
        logoLayout.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        logoLayoutParams.topMargin = DisplayUtils.dipToPx(activity, 10);
        logoLayout.setLayoutParams(logoLayoutParams);

        TextView tipTextView = new TextView(activity);
        tipTextView.setGravity(Gravity.CENTER);
        tipTextView.setTextColor(0xff333333);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipTextView.setText("切换帐号");
        logoLayout.addView(tipTextView);
        return logoLayout;
    }

    /**
     * Builds the vertical panel for the bind-only state: the notice text above a bind button.
     */
    private View createBindPhoneView() {

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(lp2);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(activity, 40));
        layoutParams.setMargins(0, DisplayUtils.dipToPx(activity, 14), 0, DisplayUtils.dipToPx(activity, 5));
        layoutParams.gravity = 17;

        CustButton bindButton = new CustButton(activity);
        bindButton.setText("绑定手机号认证");
        bindButton.applyButtonStyle();
        bindButton.applyButtonBehavior();
        // Checks connectivity before starting the bind flow and otherwise shows the
        // network-not-connected toast.
        bindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable((Context) activity)) {
                    RealNameRegisterView.this.startBindPhone(activity);
                } else {
                    ToastUtils.showToast(activity, LoginStrings.getString(StringKey.network_not_connected));
                }
            }
        });
        bindButton.setTextColor(Color.WHITE);
        bindButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3F);

        styleHelper.setStateBackground(bindButton, 201326667,
                201326668,
                201326668);

        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipParams.leftMargin = DisplayUtils.dipToPx(activity, 5);
        tipParams.rightMargin = DisplayUtils.dipToPx(activity, 3);
        tipParams.gravity = Gravity.CENTER_VERTICAL;

        TextView tipText = new TextView(activity);
        // On a "login_after" page a fixed sentence is shown; on any other page the notice string
        // comes from LoginStrings.
        tipText.setText(("login_after".equals(pageType)) ? "根据国家规定，游戏用户需进行实名认证。" : LoginStrings.getString(StringKey.real_name_reg_tip));
        tipParams.topMargin = DisplayUtils.dipToPx(activity, 10);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        tipText.setTextColor(0xff333333);
        tipText.setIncludeFontPadding(false);
        tipText.setGravity(Gravity.CENTER_VERTICAL);
        tipText.setLineSpacing(DisplayUtils.dipToPx(activity, 2), 1.2f);
        layout.addView(tipText, tipParams);
        layout.addView(bindButton, layoutParams);

        return layout;
    }

    /**
     * Centred header with a 17 dp title whose string depends on DisplayUtils.isDudai.
     */
    private LinearLayout createLogoTipLayout() {
        LinearLayout logoLayout = new LinearLayout(activity);
        logoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        logoLayoutParams.topMargin = DisplayUtils.dipToPx(activity, 14);
        logoLayoutParams.bottomMargin = DisplayUtils.dipToPx(activity, 4);
        logoLayout.setLayoutParams(logoLayoutParams);

        ImageView logo = new ImageView(activity);
        int titleSize = DisplayUtils.dipToPx(activity, 18);
        logo.setLayoutParams(new FrameLayout.LayoutParams(titleSize, titleSize));
        logo.setScaleType(ImageView.ScaleType.FIT_XY);
        logo.setBackgroundDrawable(styleHelper.getDrawable(1073741878));
        logoLayout.addView(logo);
        // The logo image is added but kept GONE, so only the title shows.
        logo.setVisibility(View.GONE);

        TextView tipTextView = new TextView(activity);
        tipTextView.setGravity(Gravity.CENTER);
        tipTextView.setTextColor(0xff333333);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tipTextView.setText(LoginStrings.getString(DisplayUtils.isDudai(activity) ? StringKey.real_name_reg_logo_tip_dudai
                : StringKey.real_name_reg_logo_tip_nodudai));
        logoLayout.addView(tipTextView);
        return logoLayout;
    }

    /**
     * Wraps the plain header in a RelativeLayout and adds a close control aligned to the right
     * edge.
     */
    private RelativeLayout createCloseableLogoLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(params);

        LinearLayout logoLayout = createLogoTipLayout();

        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        logoLayoutParams.topMargin = DisplayUtils.dipToPx(activity, 14);
        logoLayoutParams.bottomMargin = DisplayUtils.dipToPx(activity, 14);

        relativeLayout.addView(logoLayout, logoLayoutParams);

        ImageView closeImageView = new ImageView(activity);
        int btnSize = DisplayUtils.dipToPx(activity, 15);
        int clickSize = DisplayUtils.dipToPx(activity, 44);
        closeImageView
                .setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 17));
        closeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        styleHelper.applyBackground(closeImageView, 67108937);

        // The hit area is 15 dp wide and 44 dp tall, taller than the 15 dp icon, so the close
        // control is easier to tap vertically.
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(btnSize, clickSize);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        LinearLayout clickLayout = new LinearLayout(activity);
        clickLayout.setLayoutParams(new LinearLayout.LayoutParams(btnSize, btnSize, 17));
        clickLayout.addView(closeImageView);
        relativeLayout.addView(clickLayout, lp3);
        // Closing is handed entirely to closeListener; with no listener set, the tap does nothing.
        clickLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        return relativeLayout;
    }

    /**
     * The notice shown under the header, with the same page-dependent wording as the bind panel's
     * notice.
     */
    private View createRealNameTip() {
        TextView view = new TextView(activity);
        view.setPadding(0, 0, 0, DisplayUtils.dipToPx(activity, 5));
        view.setText(("login_after".equals(pageType)) ? "根据国家规定，游戏用户需进行实名认证。" : LoginStrings.getString(StringKey.real_name_reg_tip));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        view.setTextColor(Color.BLACK);
        return view;
    }

    /**
     * Static, so it holds no implicit reference to the outer view; all access goes through the
     * weak reference.
     */
    private static class ViewHandler extends Handler {

        private WeakReference viewRef;

        public ViewHandler(RealNameRegisterView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null referent means the view was collected while messages were still queued, so
            // the message is dropped.
            RealNameRegisterView view = ((RealNameRegisterView) viewRef.get());
            if (view == null) {
                return;
            }
            // Codes 104 and 105 show the name or ID bubble; only the three state codes reach
            // applyState and anything else is ignored.
            if (msg.what == 104) {
                view.showTip(LoginStrings.getString(StringKey.real_name_reg_name_input_right_name),
                        view.getNameRow());
            } else if (msg.what == 105) {
                view.showTip(
                        LoginStrings.getString(StringKey.real_name_reg_id_number_input_right_number),
                        view.getIdNumberRow());
            } else if (msg.what == TIP_HIDDEN || msg.what == TIP_SHOW || msg.what == TIP_UNKNOWN) {
                view.applyState(msg.what);
            }
        }
    }

    /**
     * A name is valid only if it is 2 to 10 characters long and every character is in the
     * ideograph range; for example a one-character name fails on length, and a name with a Latin
     * letter fails isChineseText.
     */
    private boolean isInvalidName(String name) {
        return TextUtils.isEmpty(name) || name.length() > 10 || name.length() < 2 || (!isChineseText(name));
    }

    /**
     * Empty input counts as invalid before the validator is consulted.
     */
    private boolean isInvalidIdNumber(String idNumber) {
        return TextUtils.isEmpty(idNumber) || !IdCardValidator.isValid(idNumber);
    }

    /**
     * Returns true only if every character of the string is a CJK ideograph.
     */
    public static boolean isChineseText(String str) {

        // Null, empty or whitespace-only input returns false, so a blank name is never treated as
        // valid.
        if (str == null || "".equals(str.trim())) return false;

        for (int i = 0; i < str.length(); i++) {
            // Works one UTF-16 unit at a time, so a character outside the Basic Multilingual Plane
            // becomes two units and fails the range match.
            String ch = str.substring(i, i + 1);
            CommonLog.debug("fanwei-ere", "bb字");
            boolean matches = Pattern.matches("[\u4e00-\u9fa5]", ch);
            if (!matches) {
                CommonLog.debug("fanwei-ere", "非汉字");
                return matches;
            }
        }
        CommonLog.debug("fanwei-ere", "汉字");
        return true;
    }

    /**
     * Calling this with no bubble shown does nothing; the field is reset so showTip knows no
     * overlay remains.
     */
    private void removeTipView() {
        if (tipView != null) {
            contentLayout.removeView(tipView);
            tipView = null;
        }
    }

    /**
     * Reads both fields, checks the name before the ID number, and stops at the first failure.
     */
    private void submitRealName() {
        String idCard = idNumberEdit.getText().toString();
        String name = nameEdit.getText().toString();
        View errorView = null;
        String errorMsg = null;

        // When both fields are empty the name tip is shown only if a listener is set, and the
        // method returns either way, so nothing is submitted.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(idCard)) {
            if (operationListener != null) {
                nameEdit.requestFocus();
                errorView = nameRow;
                errorMsg = LoginStrings
                        .getString(StringKey.real_name_reg_name_input_right_name);
                showTip(errorMsg, errorView);
            }
            return;
        }
        // The name is checked first; if both fields are bad, only the name bubble appears and the
        // name field gets focus.
        if (isInvalidName(name)) {
            nameEdit.requestFocus();
            errorView = nameRow;
            errorMsg = LoginStrings.getString(StringKey.real_name_reg_name_input_right_name);
        } else if (isInvalidIdNumber(idCard)) {
            idNumberEdit.requestFocus();
            errorView = idNumberRow;
            errorMsg = LoginStrings
                    .getString(StringKey.real_name_reg_id_number_input_right_number);
        }
        // A bubble is shown if either check failed; otherwise both values go to the listener with
        // false as the third argument.
        if (errorView != null) {
            showTip(errorMsg, errorView);
        } else {
            if (operationListener != null) {
                operationListener.onRealNameSubmit(name, idCard, false);
            }
        }

    }

    // Shows an error bubble just above the given input row.
    private void showTip(String tip, final View view) {
        // Any earlier bubble is removed first, so at most one overlay sits in contentLayout.
        if (tipView != null) {
            removeTipView();
        }
        // A full-size transparent layer over the form; the bubble is positioned by padding this
        // layer, not by its own layout params.
        final FrameLayout layout = new FrameLayout(activity);
        contentLayout.addView(layout, new FrameLayout.LayoutParams(-1, -1));

        // Read right away, so it reflects the row's position at call time; after layout that is
        // its offset from the top of contentLayout.
        final int top = view.getTop();
        final TextView tipView = new TextView(activity);
        tipView.setText(tip);
        tipView.setTextColor(Color.parseColor("#e46052"));
        styleHelper.applyBackground(tipView, -1073741760);
        tipView.setPadding(DisplayUtils.dipToPx(activity, 10),
                DisplayUtils.dipToPx(activity, 3), DisplayUtils.dipToPx(activity, 10),
                DisplayUtils.dipToPx(activity, 3));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        layout.addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // Kept invisible until measured, so the bubble does not flash at the top-left before it is
        // moved.
        tipView.setVisibility(View.INVISIBLE);
        // Posted so it runs after the TextView is measured; only then is getHeight() non-zero,
        // e.g. a row at top 200 px with a 40 px bubble gives top padding 160, placing the bubble
        // directly above the row.
        tipView.post(new Runnable() {

            @Override
            public void run() {
                layout.setPadding(DisplayUtils.dipToPx(activity, 30), top
                                - tipView.getHeight(), DisplayUtils.dipToPx(activity, 30), 0);
                tipView.setVisibility(View.VISIBLE);
            }
        });
        // The field stores the overlay layer, not the TextView, so removeTipView takes out the
        // whole layer.
        this.tipView = layout;
    }

    /**
     * A public hook so callers can return the cursor to the name field.
     */
    public void focusNameInput() {
        nameEdit.requestFocus();
    }

    /**
     * 绑定手机号认证界面处理
     */
    public void startBindPhone(Activity context) {
        // Builds the request for the bind-phone page and hands it to NetworkUtil.dispatchIntent
        // instead of starting an activity here.
        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        // True when the configuration orientation is 2 (landscape).
        intent.putExtra("screen_orientation", activity.getResources().getConfiguration().orientation == 2);
        intent.putExtra("page_url", "https://account.example/security/bindmobilewap?client=app");
        // When the dispatched flow reports it has finished, the listener is asked to re-query,
        // passing the current pageType.
        NetworkUtil.dispatchIntent(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if (operationListener != null) operationListener.onQueryFcm(pageType);
            }
        });
    }

    /**
     * Records the flags and posts a state message; (false,true) posts TIP_HIDDEN, (false,false)
     * posts TIP_SHOW, and both combinations with showForm true post TIP_UNKNOWN.
     */
    public void setFormState(boolean showForm, boolean showBind) {
        this.showForm = showForm;
        this.showBind = showBind;
        if (handler == null) {
            setVisibility(View.VISIBLE);
            return;
        }
        // Each branch removes any queued copy of its own code before sending, so repeated calls
        // leave a single pending message of that code.
        if (!this.showForm && this.showBind) {
            handler.removeMessages(TIP_HIDDEN);
            Message msg = handler.obtainMessage(TIP_HIDDEN);
            handler.sendMessage(msg);
        } else if (this.showForm && this.showBind) {
            handler.removeMessages(TIP_UNKNOWN);
            Message msg = handler.obtainMessage(TIP_UNKNOWN);
            handler.sendMessage(msg);
        } else if (!this.showForm && !this.showBind) {
            handler.removeMessages(TIP_SHOW);
            Message msg = handler.obtainMessage(TIP_SHOW);
            handler.sendMessage(msg);
        } else {
            handler.removeMessages(TIP_UNKNOWN);
            Message msg = handler.obtainMessage(TIP_UNKNOWN);
            handler.sendMessage(msg);
        }
    }

    // Switches which of the form rows and bind-phone views are visible.
    private void applyState(int what) {
        View bindView = null;
        // TIP_HIDDEN: the form rows, notice and the secondary bind button are shown, and the bind
        // panel is hidden through bindView.
        if (TIP_HIDDEN == what) {
            showView(bindPhoneButton);
            showView(nameRow);
            showView(idNumberRow);
            showView(submitButton);
            showView(tipText);
            showView(buttonRow);
            bindView = bindPhoneLayout;
        } else if (TIP_SHOW == what) {
            showView(bindPhoneLayout);
            hideView(bindPhoneButton);
            hideView(tipText);
            hideView(nameRow);
            hideView(idNumberRow);
            hideView(submitButton);
            bindView = buttonRow;
        } else {
            showView(nameRow);
            showView(idNumberRow);
            showView(submitButton);
            showView(tipText);
            showView(buttonRow);
            hideView(bindPhoneLayout);
            bindView = bindPhoneButton;
        }
        // Hides the extra view each branch chose, then makes the whole view visible, since it ends
        // up visible after any state change.
        hideView(bindView);
        setVisibility(View.VISIBLE);
    }

    /**
     * Null-tolerant, so applyState can name views that were never created.
     */
    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the handler to anchor the ID bubble to this row.
     */
    public View getIdNumberRow() {
        return idNumberRow;
    }

    public View getNameRow() {
        return nameRow;
    }

    /**
     * Receives the header close tap; it is only called when the closeable header was built
     * (bindFirst true).
     */
    public void setCloseListener(RealNameRegisterMainLayout.CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Registering a non-null listener calls onRealNameSubmit right away with the two hint strings
     * and true; real submissions from submitRealName pass false.
     */
    public void setOperationListener(RealNameRegisterMainLayout.OperationListener operationListener) {
        this.operationListener = operationListener;
        if (this.operationListener != null) {
            this.operationListener.onRealNameSubmit(
                    LoginStrings.getString(StringKey.real_name_reg_name_hint),
                    LoginStrings.getString(StringKey.real_name_reg_id_number_hint), true);
        }
    }

}
