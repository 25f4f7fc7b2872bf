package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.qcoinpay.callback.BackNavigable;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorCode;
import com.zentero.qcoinpay.payview.customview.ConfirmDialog;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtils;

/**
 * A pay page: a title bar with a back button over a scrolling column of texts, inputs and
 * buttons, a loading cover, error popups and the SMS-code button's countdown.
 */
public class BasePage {

    protected final Activity activity;
    protected final LinearLayout content;
    private final FrameLayout root;
    private final ScrollView scroll;
    private final TextView titleView;
    private final BackNavigable back;
    private View loading;
    private ConfirmDialog popup;
    private boolean keyboardShown;
    private Button smsButton;
    private int countdown;

    public BasePage(Activity activity, String title, BackNavigable back) {
        this.activity = activity;
        this.back = back;
        root = new FrameLayout(activity);
        root.setBackgroundColor(0xFFF2F2F2);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        root.addView(column);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF3A7BD5);
        Button backButton = new Button(activity);
        backButton.setText("返回");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        bar.addView(backButton);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(17);
        titleView.setText(title);
        bar.addView(titleView);
        column.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dp2px(activity, 48)));
        scroll = new ScrollView(activity);
        column.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = PPUtils.dp2px(activity, 16);
        content.setPadding(pad, pad, pad, pad);
        scroll.addView(content);
    }

    public ViewGroup getRootView() {
        return root;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    protected TextView addText(String text) {
        TextView view = new TextView(activity);
        view.setTextColor(0xFF333333);
        view.setTextSize(15);
        view.setText(text);
        content.addView(view);
        return view;
    }

    protected EditText addInput(String hint, int inputType, int maxLength) {
        EditText input = new EditText(activity);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine();
        if (maxLength > 0) {
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
        content.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return input;
    }

    protected Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** The button that asks for an SMS code; it counts down 60 s once a code was sent. */
    protected Button addSmsButton(View.OnClickListener listener) {
        smsButton = addButton("获取验证码", listener);
        return smsButton;
    }

    public void disableSmsButton() {
        smsButton.setEnabled(false);
    }

    public void enableSmsButton() {
        smsButton.removeCallbacks(tick);
        countdown = 0;
        smsButton.setText("获取验证码");
        smsButton.setEnabled(true);
    }

    public void startSmsCountdown() {
        countdown = 60;
        smsButton.setEnabled(false);
        smsButton.removeCallbacks(tick);
        tick.run();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (countdown <= 0) {
                enableSmsButton();
                return;
            }
            smsButton.setText(countdown-- + "s");
            smsButton.postDelayed(this, 1000);
        }
    };

    public void showLoading() {
        if (loading == null) {
            FrameLayout cover = new FrameLayout(activity);
            cover.setBackgroundColor(0x66000000);
            cover.setClickable(true);
            ProgressBar bar = new ProgressBar(activity);
            cover.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loading = cover;
        }
        if (loading.getParent() == null) {
            root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hideLoading() {
        if (loading != null && loading.getParent() != null) {
            root.removeView(loading);
        }
    }

    public boolean isLoading() {
        return loading != null && loading.getParent() != null;
    }

    /**
     * Shows a server's error as it asks (showType, else defaultType): "1" a toast, "2" a popup,
     * "3" a popup whose confirm ends the flow.
     */
    public void showError(String showType, String defaultType, String message) {
        String type = TextUtils.isEmpty(showType) ? defaultType : showType;
        if ("1".equals(type)) {
            ToastUtils.show(activity, message);
            return;
        }
        final boolean exit = "3".equals(type);
        dismissPopup();
        popup = new ConfirmDialog.Builder(activity).setMessage(message)
                .setPositiveButton(ErrorMessages.get(ErrorCode.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (exit) {
                            exit();
                        }
                    }
                }).create();
        popup.setCancelable(!exit);
        popup.show();
    }

    /** The page's back button. */
    protected void onBack() {
        back.goBack();
    }

    /** Ends the flow after an error that allows no retry. */
    protected void exit() {
        onBack();
    }

    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismissPopup() {
        if (isPopupShowing()) {
            popup.dismiss();
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardShown;
    }

    public void showKeyboard() {
        View focus = activity.getCurrentFocus();
        if (!(focus instanceof EditText)) {
            focus = firstInput(content);
        }
        if (focus != null) {
            focus.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(focus, 0);
            }
            keyboardShown = true;
        }
    }

    private View firstInput(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText && child.isShown()) {
                return child;
            }
        }
        return null;
    }

    public void hideKeyboard() {
        PPUtils.hideSoftInput(activity);
        keyboardShown = false;
    }

    public void scrollToTop() {
        scroll.scrollTo(0, 0);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        root.requestLayout();
    }

    public void release() {
        dismissPopup();
        hideLoading();
        if (smsButton != null) {
            smsButton.removeCallbacks(tick);
        }
    }
}
