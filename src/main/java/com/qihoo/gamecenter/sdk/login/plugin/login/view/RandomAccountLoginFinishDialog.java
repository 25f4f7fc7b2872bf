/*
 * Builds, in code, a fixed-width panel shown after an account is registered: a bold heading over a
 * dashed divider, an account line, a red tip, a row of two buttons, and a close icon pinned to the
 * top-right corner. The constructor stores the callback and runs initView, which assembles a
 * vertical content column from three builder methods and then adds the close icon. The two buttons
 * and the close icon share one click listener. It routes the later button and the close icon to
 * FinishCallback.onCancel and the bind button to onBindPhone, and only does so when a callback was
 * given. The owner fills in the account with setAccountName after construction and can remove the
 * panel with hide.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

public class RandomAccountLoginFinishDialog extends RelativeLayout {

    /**
     * onCancel fires for the later button, the close icon or a call to cancel(); onBindPhone fires
     * only for the bind button.
     */
    public interface FinishCallback {
        void onCancel();
        void onBindPhone();
    }

    /**
     * May be null; every dispatch checks it first, so with no callback a tap only writes a log
     * line.
     */
    private FinishCallback mCallback;

    /**
     * The builder methods assign these view fields during construction. The click listener
     * compares against them to tell which view was tapped, and setAccountName writes into
     * accountText.
     */
    private ImageView closeButton;
    private CustButton laterButton;
    private CustButton bindPhoneButton;
    private TextView accountText;

    public RandomAccountLoginFinishDialog(Activity activity, FinishCallback callback) {
        super(activity);

        mCallback = callback;

        // initView attaches buttonClickListener to the buttons. Java runs field initializers after
        // super() and before this line, so the listener is already non-null here.
        initView(activity);
    }

    private void initView(Context context) {
        // The panel is 320 dip wide; the 15 dip left and right margins of the content column below
        // leave 290 dip for its children.
        setLayoutParams(new LayoutParams(NetworkUtil.dip2px(context, 320), LayoutParams.WRAP_CONTENT));
        Drawable shape = ThemeManager.getInstance(context).getDrawable(-1073741784);
        setBackgroundDrawable(shape);

        LinearLayout contentLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = NetworkUtil.dip2px(context, 15);
        layoutParams.rightMargin = NetworkUtil.dip2px(context, 15);
        layoutParams.leftMargin = NetworkUtil.dip2px(context, 15);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setPadding(0, 0, 0, NetworkUtil.dip2px(context, 15));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(createHeaderView(context));
        contentLayout.addView(createAccountInfoView(context));
        contentLayout.addView(createButtonRow(context));

        // RelativeLayout draws later children on top, so adding the close icon second keeps it
        // over the content column's top-right area instead of beneath it.
        addView(contentLayout);
        addView(createCloseButton(context));
    }

    private View createHeaderView(Context context) {
        LinearLayout headerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = NetworkUtil.dip2px(context, 6);
        headerLayout.setLayoutParams(layoutParams);
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        TextView headerTextView = new TextView(context);
        LinearLayout.LayoutParams headerTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        headerTextView.setLayoutParams(headerTextLayoutParams);
        headerTextView.setGravity(Gravity.CENTER);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
        headerTextView.setTextColor(0xFF333333);
        TextPaint tp = headerTextView.getPaint();
        tp.setFakeBoldText(true);
        headerTextView.setText("注册成功");
        headerLayout.addView(headerTextView);

        ImageView dashedLineImageView = new ImageView(context);
        // The divider height is 2 raw pixels, not converted from dip, so its pixel thickness is
        // the same on every screen density.
        LinearLayout.LayoutParams dashedLineLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        dashedLineLayoutParams.topMargin = NetworkUtil.dip2px(context, 15);
        dashedLineImageView.setLayoutParams(dashedLineLayoutParams);
        // FIT_XY stretches the theme drawable across the full width of the column.
        dashedLineImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        ThemeManager themeManager = ThemeManager.getInstance(context);
        themeManager.applyDrawable(dashedLineImageView, 1073741885);

        headerLayout.addView(dashedLineImageView);

        return headerLayout;
    }

    private View createAccountInfoView(Context context) {
        LinearLayout accountInfoLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = NetworkUtil.dip2px(context, 20);
        accountInfoLayout.setLayoutParams(layoutParams);
        accountInfoLayout.setOrientation(LinearLayout.VERTICAL);

        // Left without text here; setAccountName supplies it after construction.
        accountText = new TextView(context);
        LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        accountText.setLayoutParams(accountLayoutParams);
        // Zero padding and no font padding on both lines keep them tight, so the 10 dip tip margin
        // alone sets their vertical spacing.
        accountText.setPadding(0, 0, 0, 0);
        accountText.setIncludeFontPadding(false);
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.ACCOUNT);
        accountInfoLayout.addView(accountText);

        TextView tipTextView = new TextView(context);
        LinearLayout.LayoutParams tipLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLayoutParams.topMargin = NetworkUtil.dip2px(context, 10);
        tipTextView.setLayoutParams(tipLayoutParams);
        tipTextView.setPadding(0, 0, 0, 0);
        tipTextView.setIncludeFontPadding(false);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT);
        tipTextView.setTextColor(0xFFFF0707);
        tipTextView.setText("绑定手机号码，可在忘记密码或帐号被盗时找回！");
        accountInfoLayout.addView(tipTextView);
        return accountInfoLayout;
    }

    private View createButtonRow(Context context) {
        // Both buttons share this 47 dip height so the row stays even.
        int buttonHeight = NetworkUtil.dip2px(context, 47);

        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.topMargin = NetworkUtil.dip2px(context, 20);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        laterButton = new CustButton(context);
        // Both buttons use WRAP_CONTENT width with weight 1. After measuring their text, the row's
        // leftover width is split equally between them.
        LinearLayout.LayoutParams laterLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight, 1.0f);
        laterButton.setLayoutParams(laterLayoutParams);
        laterButton.initStyle();
        laterButton.initState();
        laterButton.setOnClickListener(buttonClickListener);
        laterButton.setTextColor(0xFFFFFFFF);
        laterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
        laterButton.setText("稍后再说");
        ThemeManager.getInstance(context).applyStateDrawable(laterButton, -1073741778,
                -1073741777,
                -1073741777);

        buttonLayout.addView(laterButton);

        bindPhoneButton = new CustButton(context);
        LinearLayout.LayoutParams bindPhoneLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight, 1.0f);
        // A 4 dip gap on the bind button's left side only separates the pair without indenting the
        // row's outer edges.
        bindPhoneLayoutParams.leftMargin = NetworkUtil.dip2px(context, 4);
        bindPhoneButton.setLayoutParams(bindPhoneLayoutParams);
        bindPhoneButton.initStyle();
        bindPhoneButton.initState();
        bindPhoneButton.setOnClickListener(buttonClickListener);
        bindPhoneButton.setTextColor(0xFFFFFFFF);
        bindPhoneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
        bindPhoneButton.setText("绑定手机");
        ThemeManager.getInstance(context).applyStateDrawable(bindPhoneButton, -1073741792,
                -1073741791,
                -1073741791);

        buttonLayout.addView(bindPhoneButton);

        return buttonLayout;
    }

    private View createCloseButton(Context context) {
        closeButton = new ImageView(context);
        // The padding shrinks the drawn image inside the 42 by 37 dip box: 42 minus 16 and 16
        // leaves 10 dip wide, and 37 minus 13 and 12 leaves 12 dip tall, which FIT_XY fills. The
        // whole box stays tappable.
        int paddingLeft = NetworkUtil.dip2px(context, 16);
        int paddingRight = NetworkUtil.dip2px(context, 16);
        int paddingTop = NetworkUtil.dip2px(context, 13);
        int paddingBottom = NetworkUtil.dip2px(context, 12);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        LayoutParams closeButtonLayoutParams = new LayoutParams(NetworkUtil.dip2px(context, 42), NetworkUtil.dip2px(context, 37));
        closeButton.setLayoutParams(closeButtonLayoutParams);
        // These rules are added after setLayoutParams, but they still apply because the same
        // params object is mutated before any layout pass.
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Zero margins put the tap area flush against the panel's top and right edges.
        closeButtonLayoutParams.topMargin = 0;
        closeButtonLayoutParams.rightMargin = 0;

        ThemeManager themeManager = ThemeManager.getInstance(context);
        themeManager.applyStateDrawable(closeButton, 1073741838,
                1073741839,
                1073741839);

        closeButton.setOnClickListener(buttonClickListener);

        return closeButton;
    }

    /**
     * Created by a field initializer so it exists before the constructor body runs initView.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Matching is by object identity against the stored fields; a view that matches none
            // of the three falls through with no action.
            if (laterButton == v || closeButton == v) {
                doCancel();
            } else if (bindPhoneButton == v) {
                doBindPhone();
            }
        }
    };

    private void doCancel() {
        Logger2.log("RandomAccountRegisterFinishDialog", new Object[]{"doCancel entry!"});
        if (null != mCallback) {
            mCallback.onCancel();
        }
    }

    private void doBindPhone() {
        Logger2.log("RandomAccountRegisterFinishDialog", new Object[]{"doBindPhone entry!"});
        if (null != mCallback) {
            mCallback.onBindPhone();
        }
    }

    /**
     * 本地触发cancel事件
     */
    public void cancel() {
        // Goes through the same doCancel as the later button and close icon, so the callback
        // cannot tell this call from a tap.
        doCancel();
    }

    public void setAccountName(String accountName) {
        // String.format puts accountName inside the second font tag, and Html.fromHtml turns the
        // markup into styled text. For example, "abc" yields the label in grey #666666 followed by
        // abc in orange #fb6a00, and a null name is formatted as the text null.
        accountText.setText(Html.fromHtml(String.format("<font color=\"#666666\">您的帐号是：</font><font color=\"#fb6a00\">%s</font>", accountName)));
    }

    public void hide() {
        // GONE removes the panel from layout without calling the callback; callers that also need
        // onCancel must call cancel themselves.
        setVisibility(GONE);
    }

}
