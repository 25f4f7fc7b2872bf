/*
 * Builds, entirely in code, a 320dp-wide panel where the user types another phone number and asks
 * for an SMS code. The rows are a title, a prompt, a number field with a clear icon, a submit
 * button and a clickable second-choice line, plus a back icon and an error tip that comes and
 * goes. They are chained inside one container by RelativeLayout BELOW/ABOVE rules on DialogViewId
 * ordinals. Submitting checks the network and the number, shows the shared progress, sends an
 * SmsCodeRequest, and on errno 0 passes the number to the LoginListener as action 8 and sets
 * codeSent. The next submit skips the request until the text changes or open() resets it.
 * setManualLoginProgress must be called before any submit reaches the progress call.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsResultCallback;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as both the root view and the LoginView the login flow shows, hides and opens; all of its
 * child views are created once, in the constructor.
 */
public class UseOtherPhoneNumRegDialog extends RelativeLayout implements LoginView {

    private Activity activity;//activity reference

    /**
     * Receives action codes through onAction and a reset through onReset; only the back click
     * checks it for null.
     */
    private LoginListener callback; //call back

    private CustButton checkButton;
    private CustEditText phoneInput;
    private TextView secondChoiceView;
    private TextView firstChoiceView;
    private TextView titleView;
    private View tipView;
    private ManualLoginProgress loginProgress;

    private ImageView backButton;

    private RelativeLayout container;

    /**
     * True once the server has accepted an SMS request for the current text. Every text change and
     * every open() without "from_back_press" clear it; while it is true, submitPhone skips the
     * request.
     */
    private boolean codeSent = false;

    private ThemeManager themeResources;

    /**
     * Launch intent whose extras openLoginPage copies into the activity it relaunches.
     */
    private Intent intent;

    /**
     * Passed to the network check and to SmsCodeRequest so both work with the same caller.
     */
    private String callerTag;

    /**
     * Shared by the submit button and the back icon; it tells them apart by object identity, not
     * by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(checkButton == v) {
                // Submission runs first; the log line and the statistic are recorded on every
                // click, even when validation stops the request.
                submitPhone();
                Logger.log("jw","sms login click...");
                StatReporter.report(activity, "360sdk_login_account_login_downsmsview_click");

            } else if(backButton == v) {
                // Back sends action 2 with no data and does nothing if no listener was given.
                if(callback != null)
                    callback.switchStateWithData(2, null);
            }
        }
    };

    public UseOtherPhoneNumRegDialog(Activity activity, String callerTag, Intent intent, LoginListener listener) {
        super(activity);
        this.activity = activity;
        this.callerTag = callerTag;
        this.intent = intent;
        this.callback = listener;

        // The theme manager must exist before initView, because every row builder applies theme
        // resources through it.
        themeResources = ThemeManager.getInstance(activity);

        initView();
    }

    /**
     * Puts the content container, with 16dp margins on every side, in this layout and fills it
     * with the rows. Each row places itself BELOW the previous row's id, so the ids set inside the
     * builders are what order them on screen. The back icon is added last to the outer layout, so
     * it is drawn above the container.
     */
    private void initLayout(Context cxt){
        //内容区域
        int padding = NetworkUtil.dp(cxt, 16);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        layoutParams.topMargin = padding;
        layoutParams.bottomMargin = padding;

        container = new RelativeLayout(cxt);
        container.setLayoutParams(layoutParams);
        addView(container);

        container.addView(createTitleRow(cxt));
        container.addView(createFirstChoiceRow(cxt));
        container.addView(createPhoneInputRow(cxt));
        container.addView(createCheckButtonRow(cxt));
        container.addView(createSecondChoiceRow(cxt));

        //back button
        addView(createBackButton(cxt));
    }

    /**
     * The first call builds the tip; later calls only replace the text of the TextView found by id
     * 10001 in the existing holder. The holder is anchored ABOVE the input row, and its -14dp
     * bottom margin pulls it down toward that row. The tip is added INVISIBLE and made visible in
     * a Runnable posted to the view's queue, so it only appears on a later pass of the main loop.
     */
    private void showTip(final String message){
        if(tipView != null){
            TextView textView = (TextView) tipView.findViewById(10001);
            textView.setText(message);
        } else {
            RelativeLayout holder = new RelativeLayout(activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Depends on the input row having been given USE_OTHER_PHONE_NUM_INPUT_ID; without it
            // the ABOVE rule has nothing to anchor to.
            layoutParams.addRule(RelativeLayout.ABOVE, DialogViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());
            layoutParams.bottomMargin = NetworkUtil.dp(activity, -14);

            container.addView(holder, layoutParams);

            final TextView tip = new TextView(activity);
            tip.setId(10001);
            tip.setText(message);
            tip.setTextColor(0xFFE46052);
            themeResources.applyTheme(tip, -1073741760);
            tip.setPadding(4, 0, 4, 0);
            tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.smallText);
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            holder.addView(tip, layoutParams);

            tip.setVisibility(INVISIBLE);
            tip.post(new Runnable() {
                @Override
                public void run() {
                    tip.setVisibility(VISIBLE);
                }
            });
            // Keeps the holder, not the TextView, so hideTip can remove the whole tip from the
            // container in one call.
            tipView = holder;
        }
    }

    /**
     * A 20x28dp icon with 4dp padding, placed 12dp from the left and 14dp from the top of the
     * outer layout. Its three theme resources cover its drawable states, and its clicks go to the
     * shared clickListener.
     */
    private View createBackButton(Context cxt){
        LayoutParams layoutParams = new LayoutParams(
                NetworkUtil.dp(cxt, 20), NetworkUtil.dp(cxt, 28));
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, NO_ID);
        layoutParams.leftMargin = NetworkUtil.dp(cxt, 12);
        layoutParams.topMargin = NetworkUtil.dp(cxt, 14);

        backButton = new ImageView(cxt);
        backButton.setLayoutParams(layoutParams);
        int btnPadding = NetworkUtil.dp(cxt, 4);
        backButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setOnClickListener(clickListener);
        themeResources.applyTheme(backButton,
                1073741882, 1073741883, 1073741883);
        return backButton;
    }

    /**
     * Picks the title and prompt from the "dlgtype" entry. "nosim" and "nophonenum" share
     * use_other_phone_tip but use different titles. A null map or any other value falls back to
     * the registration title and use_other_phone_tip2, the same texts the builders set at
     * construction.
     */
    private void applyDialogType(Map data) {
        String dlgType = data != null ? (String)data.get("dlgtype") : null;
        if("nosim".equals(dlgType)) {
            titleView.setText(LoginStrings.get(StringKey.nosimcard_dlg_title));
            firstChoiceView.setText(LoginStrings.get(StringKey.use_other_phone_tip));
        } else if("nophonenum".equals(dlgType)) {
            titleView.setText(LoginStrings.get(StringKey.phonenumgetfailed_dlg_title));
            firstChoiceView.setText(LoginStrings.get(StringKey.use_other_phone_tip));
        } else {
            titleView.setText(LoginStrings.get(StringKey.reg360account_dlg_title));
            firstChoiceView.setText(LoginStrings.get(StringKey.use_other_phone_tip2));
        }
    }


    /**
     * Checks run in order and only the first failure is shown as a tip. For example, "1380013800"
     * has 10 characters and fails the length check before the format check is ever reached. Only
     * an 11-character string goes on to NetworkUtil.isValidPhoneNumber.
     */
    private boolean checkPhoneNumber(String phoneNumber) {
        String message = null;
        if(TextUtils.isEmpty(phoneNumber)) {
            message = "手机号不能为空";
        } else if(phoneNumber.length() != 11) {
            message = "手机号长度不合法";
        } else if(!NetworkUtil.isValidPhoneNumber(phoneNumber)) {
            message = LoginStrings.get(StringKey.serverret_phonenum_invilad);
        }
        if(message != null) {
            showTip(message);
            return false;
        }
        return true;
    }

    /*==============================================================================================================
                                            method for init layout
    ===============================================================================================================*/

    //row for title
    private View createTitleRow(Context cxt){
        // A vertical LinearLayout holding the bold centered title above a 2px themed divider. Its
        // id is the anchor for the first-choice row.
        LinearLayout linearLayout = new LinearLayout(cxt);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                    LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = NetworkUtil.dp(cxt, 6);
        layoutParams.bottomMargin = NetworkUtil.dp(cxt, 15);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setId(DialogViewId.USE_OTHER_PHONE_REG_TITLE_ID.ordinal());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(cxt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.mediumText);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(LoginStrings.get(StringKey.reg360account_dlg_title));

        // Stored in the field so that applyDialogType can change the title each time the view is
        // opened.
        this.titleView = titleView;
        linearLayout.addView(titleView);

        ImageView divider = new ImageView(cxt);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        params.topMargin = NetworkUtil.dp(cxt, 15);
        divider.setLayoutParams(params);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        themeResources.applyTheme(divider, 1073741885);
        linearLayout.addView(divider);

        return linearLayout;
    }

    /**
     * Sits below the title row. Its text starts as use_other_phone_tip2 and applyDialogType
     * replaces it later.
     */
    private LinearLayout createFirstChoiceRow(Context cxt){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                    LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.USE_OTHER_PHONE_REG_TITLE_ID.ordinal());

        LinearLayout linearLayout = new LinearLayout(cxt);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setId(DialogViewId.USE_OTHER_PHONE_FIRST_CHOICE_ID.ordinal());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView textView = new TextView(cxt);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(LoginStrings.get(StringKey.use_other_phone_tip2));
        textView.setTextColor(0xFF000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.mediumText);
        firstChoiceView = textView;
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * Fixes the panel at 320dp wide with a themed background, then builds the rows with the
     * activity as context.
     */
    private void initView(){
        setBackgroundDrawable(themeResources.getDrawable(-1073741784));
        LayoutParams params = new LayoutParams(NetworkUtil.dp(activity, 320), LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);

        initLayout(activity);
    }

    /**
     * A 47dp-high horizontal row placed 14dp below the first-choice row. It holds a fixed label,
     * the number field weighted to take the remaining width, and a 34dp clear icon.
     */
    private LinearLayout createPhoneInputRow(final Context cxt) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                NetworkUtil.dp(cxt, 47));
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.USE_OTHER_PHONE_FIRST_CHOICE_ID.ordinal());
        layoutParams.topMargin = NetworkUtil.dp(cxt, 14);

        LinearLayout linearLayout = new LinearLayout(cxt);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setId(DialogViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());

        LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        weightParam.weight = 1;
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        linearLayout.setPadding(NetworkUtil.dp(cxt,5), 0, 0, 0);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView textView = new TextView(cxt);
        textView.setTextColor(0xFF000000);
        textView.setText(LoginStrings.get(StringKey.use_other_phone_edit_txt));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.mediumText);
        linearLayout.addView(textView, wrapParams);

        phoneInput = new CustEditText(cxt);
        phoneInput.setTextColor(0xFF000000);
        phoneInput.setSingleLine(true);
        phoneInput.setHintTextColor(0xFFCCCCCC);
        phoneInput.setHint(LoginStrings.get(StringKey.use_other_phone_edit_hint));
        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.mediumText);
        phoneInput.setBackgroundColor(Color.TRANSPARENT);
        // The field takes number input only, and the length filter caps it at 11 characters, the
        // same length checkPhoneNumber demands.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setPadding(NetworkUtil.dp(activity, 4), 0, 0, 0);
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        phoneInput.setFilters(filters);

        phoneInput.applyStyle();
        phoneInput.applyInputMode();
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both DONE and UNSPECIFIED are handled, so the soft keyboard's action and an
                // Enter key both submit. Only ACTION_UP or a null event submits, so a key down/up
                // pair triggers one request. An empty field is ignored here, unlike the button,
                // which shows the empty-number tip. Either action is consumed.
                if(EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_UNSPECIFIED == actionId){
                    if(event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        if(!TextUtils.isEmpty(phoneInput.getText().toString()))
                            submitPhone();
                    }
                    return true;
                }
                return false;
            }
        });
        phoneInput.applyEditorMode();
        phoneInput.applyTextMode();
        phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // On gaining focus it asks for the soft keyboard to be visible and shows it
                    // for this field, so the requestFocus in open() also brings up the keyboard.
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager)cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null){
                        imm.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
                    }

                }
            }
        });
        linearLayout.addView(phoneInput,weightParam);

        int btnPadding = NetworkUtil.dp(cxt, 8);
        final ImageView clear = new ImageView(cxt);
        themeResources.applyTheme(clear, 1073741841);
        // Starts hidden; onTextChanged shows it whenever the field has text.
        clear.setVisibility(GONE);
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires onTextChanged, which hides this icon again and
                // resets codeSent.
                phoneInput.setText("");
                hideTip();
            }
        });
        linearLayout.addView(clear,
                new LinearLayout.LayoutParams(NetworkUtil.dp(cxt, 34), NetworkUtil.dp(cxt, 34)));
        clear.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        phoneInput.applyFocusMode();
        phoneInput.applyWatcherMode();
        // The tip is removed as soon as there is text again. The clear icon follows the text, and
        // any change, including setText from open(), drops codeSent so a new number always
        // triggers a new request.
        phoneInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable arg0) {
                if(!TextUtils.isEmpty(arg0)){
                    hideTip();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    clear.setVisibility(VISIBLE);
                }else{
                    clear.setVisibility(GONE);
                }
                codeSent = false;
            }
        });
        return linearLayout;
    }

    /**
     * Removes the tip holder and forgets it; the next showTip builds a new one.
     */
    private void hideTip() {
        if(tipView != null) {
            container.removeView(tipView);
            tipView = null;
        }
    }

    /**
     * Full-width 47dp submit button, placed 16dp below the input row. Its row id is the anchor for
     * the second-choice row.
     */
    private LinearLayout createCheckButtonRow(final Context cxt){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                        LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());
        layoutParams.topMargin = NetworkUtil.dp(cxt, 16);

        LinearLayout linearLayout = new LinearLayout(cxt);
        linearLayout.setLayoutParams(layoutParams);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setId(DialogViewId.USE_OTHER_PHONE_CHECK_PHONE.ordinal());

        checkButton = new CustButton(cxt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                NetworkUtil.dp(activity, 47));
        checkButton.setLayoutParams(params);
        checkButton.setGravity(Gravity.CENTER);
        checkButton.setTextColor(0xFFFFFFFF);
        checkButton.setText(LoginStrings.get(StringKey.use_ohter_phone_btn));
        checkButton.applyStyle();
        checkButton.applyBehavior();
        checkButton.setOnClickListener(clickListener);
        checkButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.largeText);
        themeResources.applyTheme(checkButton,
               -1073741778, -1073741777, -1073741777);
        linearLayout.addView(checkButton);
        return linearLayout;
    }

    /**
     * Steps run in order: the codeSent shortcut, the network check, number validation, hiding the
     * keyboard, showing progress and sending the request. Any failing step returns without
     * touching the progress view.
     */
    private void submitPhone() {
        if(codeSent) {
            // A code was already sent for this exact text, since editing would have cleared
            // codeSent. The number therefore goes back to the listener with go_on="true" and the
            // server is not called again.
            Map data = new HashMap();
            data.put("phone_number", phoneInput.getText().toString());
            data.put("go_on", "true");
            callback.switchStateWithData(8, data);
            return;
        }

        //check network
        if(!NetworkUtil.checkNetwork(activity, LoginStrings.get(StringKey.network_not_connected),callerTag)){
            return;
        }
        String phoneNumber = phoneInput.getText().toString();
        if(!checkPhoneNumber(phoneNumber)) {
            return;
        }
        NetworkUtil.hideKeyboard(activity);
        // loginProgress is used without a null check, so setManualLoginProgress must have been
        // called by now.
        loginProgress.show("正在验证...");
        CommonLog.debug("UseOtherPhoneNumRegDialog", "使用其他手机号码start");
        SmsCodeRequest request = new SmsCodeRequest(activity, callerTag);
        request.send(0, phoneNumber, SmsCodeRequest.SendMode.AlwaysSend, new SmsResultCallback() {

            @Override
            public void onResult(String json) {
                CommonLog.debug("UseOtherPhoneNumRegDialog", "使用其他手机号码 end");
                // Hidden before parsing, so the progress closes on success, on a server error and
                // on a parse failure alike.
                loginProgress.hide();
                try{
                    JSONObject obj = new JSONObject(json);
                    // A reply without "errno" or that is not JSON throws, and ends in the catch
                    // block below.
                    int errorCode = obj.getInt("errno");
                    if(errorCode == 0) {
                        CommonLog.debug("UseOtherPhoneNumRegDialog", "使用其他手机号码-成功接收短信，开始登录");
                        Map data = new HashMap();
                        data.put("phone_number", phoneInput.getText().toString());
                        callback.switchStateWithData(8, data);
                        // Set only after the listener has received the number, so a repeat submit
                        // takes the go_on shortcut.
                        codeSent = true;
                    } else {
                        CommonLog.debug("UseOtherPhoneNumRegDialog", "使用其他手机号码-注册失败");
                        // The server's errmsg is shown in the tip, and the raw reply is reported
                        // under the "down_line_sms" tag.
                        String message = obj.getString("errmsg");
                        showTip(message);
                        LoginReporter.report(json, "down_line_sms", activity);
                    }
                } catch (Exception e) {
                    // Any failure while handling the reply is logged and shown as a short
                    // io_exception toast at the bottom; codeSent stays unchanged.
                    Logger2.error("UseOtherPhoneNumRegDialog", "sms code fetched error!", e);
                    ToastUtils.show(activity, LoginStrings.get(StringKey.io_exception),
                            Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
            }
        });
    }

    /**
     * Sits 16dp below the submit row with 10dp of bottom padding. NetworkUtil.setClickableSpan
     * attaches a ColorClickableSpan to part of the second-choice text, and a click on that span
     * leads to openLoginPage.
     */
    private LinearLayout createSecondChoiceRow(final Context cxt) {
       RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                    LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.USE_OTHER_PHONE_CHECK_PHONE.ordinal());
        layoutParams.topMargin = NetworkUtil.dp(cxt, 16);

        LinearLayout linearLayout = new LinearLayout(cxt);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setId(DialogViewId.USE_OTHER_PHONE_SECOND_CHOICE_ID.ordinal());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        secondChoiceView = new TextView(cxt);
        secondChoiceView.setTextColor(0xFF000000);
        secondChoiceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.mediumText);
        SpannableString spannableString = new SpannableString(LoginStrings.get(StringKey.use_other_phone_second_choice));
        NetworkUtil.setClickableSpan(secondChoiceView,spannableString,
                new ColorClickableSpan(0xFF000000, 1, 0), 5, 10, 4, 10);
        linearLayout.addView(secondChoiceView);
        linearLayout.setPadding(0, 0, 0, NetworkUtil.dp(cxt, 10));
        return linearLayout;
    }

    /**
     * Draws the span in its own color with no underline and a transparent background. A click acts
     * only when it comes from secondChoiceView.
     */
    private class ColorClickableSpan extends BaseClickableSpan {
        private int color = 0xFF000000;

        public ColorClickableSpan(int color, int etris, int icon) {
            super(etris, icon);
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            if(secondChoiceView == widget) {
                openLoginPage();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
            ds.bgColor = Color.TRANSPARENT;
        }
    }

    /**
     * Tells the listener to reset, then starts a new instance of the current activity class for
     * result with request code 102. It copies every extra from the original intent, then sets
     * function_code, callback_id and is_in_sdk_call after the copy, so these three replace any
     * copied values with the same keys.
     */
    public void openLoginPage() {
        callback.refreshCurrentView();
        Class<?> cls = activity.getClass();
        Intent intent = new Intent(activity, cls);
        intent.putExtras(this.intent.getExtras());
        intent.putExtra("function_code", 259);
        intent.putExtra("callback_id", 0L);
        intent.putExtra("is_in_sdk_call", true);
        activity.startActivityForResult(intent, 102);
    }


    /*==============================================================================================================
                                            public methods
    ===============================================================================================================*/
    @Override
    public void hide() {
        // Hides the panel along with any progress and tip it owns; loginProgress is null-checked
        // here because hide may run before it is set.
        setVisibility(View.GONE);
        if(loginProgress != null)
        	loginProgress.hide();
        hideTip();
    }

    /**
     * A map holding "from_back_press" keeps the current text, the title and codeSent as they were.
     * Otherwise the dialog type is applied again, the field gets the passed non-empty
     * "phone_number" or is emptied, and codeSent is cleared. In every case the field takes focus,
     * which shows the keyboard, and the show statistic is reported.
     */
    public void open(Map data) {
        setVisibility(View.VISIBLE);
        if(data == null || !data.containsKey("from_back_press")) {
            applyDialogType(data);
            boolean hasPhoneNumber = false;
            if(data != null && data.containsKey("phone_number")) {
                String number = (String) data.get("phone_number");
                if(!TextUtils.isEmpty(number)) {
                    phoneInput.setText(number);
                    hasPhoneNumber = true;
                }
            }
            if(!hasPhoneNumber) {
                phoneInput.setText("");
            }
            // Reset here as well, because setText with unchanged text may fire no watcher callback
            // that would clear it.
            codeSent = false;
        }
        phoneInput.requestFocus();
        StatReporter.report(activity, "360sdk_login_reg_ui_show");
    }

    @Override
    public void show() {
        // Only makes the panel visible; unlike open(), it leaves the text, the title and codeSent
        // as they are.
        setVisibility(VISIBLE);
    }

    /**
     * Supplies the progress view that submitPhone shows and hides during the SMS request.
     */
    public void setManualLoginProgress(ManualLoginProgress progress){
        this.loginProgress = progress;
    }

}
