/*
 * Builds a registration title bar: a back image on the left that reports "to_back_by_titlebar" to
 * the OperationListener, and a centered title chosen by a StringKey name. The String constructor
 * sets the two ThemeManager helpers before buildLayout, because buildLayout uses iconHelper and
 * its setTitle call uses styleHelper. The AttributeSet constructor sets no fields and builds no
 * views.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

/**
 * 快速注册标题栏
 */
public class RegisterTitleBar extends FrameLayout {
    /**
     * Null until setOperationListener is called; back taps before that are ignored.
     */
    private RegisterMainLayout.OperationListener operationListener;
    private Activity activity;
    private TextView titleView;
    private String titleKey;
    private ThemeManager iconHelper;
    private ThemeManager styleHelper;

    /**
     * iconHelper and styleHelper both come from ThemeManager.getInstance for the same activity.
     */
    private void initIconHelper() {
        iconHelper = ThemeManager.getInstance(activity);
    }

    private void buildLayout() {
        FrameLayout flayout = new FrameLayout(activity);
        LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER_VERTICAL;
        addView(flayout, ll);
        // 12dp left padding keeps the back button away from the edge.
        flayout.setPadding(NetworkUtil.dip2px(activity, 12), 0, 0, 0);
        ImageView backBtn = new ImageView(activity);
        int padding = NetworkUtil.dip2px(activity, 4);
        backBtn.setPadding(padding, padding, padding, padding);
        backBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        iconHelper.setImageSelector(backBtn, 1073741882, 1073741883, 0);
        // The back image is fixed at 20x28dp, inside 4dp padding, and stretched with FIT_XY.
        ll = new LayoutParams(NetworkUtil.dip2px(activity, 20), NetworkUtil.dip2px(activity, 28));
        ll.gravity = Gravity.CENTER;
        flayout.addView(backBtn, ll);
        backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (operationListener != null) {
                    operationListener.onOperation("to_back_by_titlebar", "", null);
                }
            }
        });
        LinearLayout l = new LinearLayout(activity);
        ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER;
        l.setLayoutParams(ll);
        l.setGravity(Gravity.CENTER);

        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        l.addView(titleView);
        // titleKey must be an enum constant name. A null key throws NullPointerException, and an
        // unknown name such as "foo" throws IllegalArgumentException; both are RuntimeExceptions
        // and fall back to page_title_reg.
        StringKey key = StringKey.page_title_reg;
        try {
            key = StringKey.valueOf(titleKey);
        } catch (RuntimeException e) {
            key = StringKey.page_title_reg;
        }
        setTitle(key);
        // The title row is 45dp tall and centered in the bar.
        ll = new LayoutParams(LayoutParams.WRAP_CONTENT, NetworkUtil.dip2px(activity, 45));
        ll.gravity = Gravity.CENTER;
        addView(l, ll);
        
    }

    public RegisterTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterTitleBar(Context context, String titleStringKey) {
        super(context);
        this.activity = (Activity) context;
        titleKey = titleStringKey;
        styleHelper = ThemeManager.getInstance(activity);
        initIconHelper();
        buildLayout();
    }

    public void setOperationListener(RegisterMainLayout.OperationListener ol) {
        operationListener = ol;
    }
    /**
     * 设置标题
     * @param titleStringKey
     */
    public void setTitle(StringKey titleStringKey) {
        // page_title_reg gets a special look: bold dark text at dialog-title size. It shows the
        // reg360account_dlg_title string, not the string for its own key.
        if (titleStringKey == StringKey.page_title_reg) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            titleView.setLayoutParams(lp);
            titleView.setTextColor(Color.parseColor("#333333"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.dialogTitleText);
            TextPaint textPaint = titleView.getPaint();
            textPaint.setFakeBoldText(true);
            titleView.setText(LoginStrings.getString(StringKey.reg360account_dlg_title));
        } else {
            // For any other key, the title shows that key's own string and gets background 0 from
            // styleHelper; text color and size are left as they are.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            styleHelper.setBackground(titleView, 0);
            titleView.setText(LoginStrings.getString(titleStringKey));
            titleView.setLayoutParams(lp);
        }
    }

}
