package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

/**
 * The find password entry of the login (state 3): what finding the password takes, with the way
 * on to the account input (state 9) and back to the login (state 2).
 */
public class FindPasswordDialog extends LinearLayout implements LoginView {

    private final LoginListener listener;

    public FindPasswordDialog(Activity activity, String callerTag, Intent intent,
            LoginListener listener) {
        super(activity);
        this.listener = listener;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = NetworkUtil.dip2px(activity, 16.0F);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LinearLayout.LayoutParams(NetworkUtil.dip2px(activity, 320.0F), -2));
        ThemeManager.getInstance(activity).setBackground(this, -1073741784);

        TextView title = new TextView(activity);
        title.setText(LoginStrings.get(StringKey.findpwd_dlg_title));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        title.setTextColor(0xFF333333);
        addView(title);

        TextView tip = new TextView(activity);
        tip.setText(LoginStrings.get(StringKey.find_pwd_input_tip2));
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.MEDIUM);
        tip.setPadding(0, padding, 0, padding);
        addView(tip);

        Button next = new Button(activity);
        next.setText(LoginStrings.get(StringKey.next_step));
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPasswordDialog.this.listener.switchStateWithData(9, null);
            }
        });
        addView(next, new LinearLayout.LayoutParams(-1, -2));

        Button back = new Button(activity);
        back.setText(LoginStrings.get(StringKey.cancel));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPasswordDialog.this.listener.switchStateWithData(2, null);
            }
        });
        addView(back, new LinearLayout.LayoutParams(-1, -2));
    }

    public void showDialog() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }
}
