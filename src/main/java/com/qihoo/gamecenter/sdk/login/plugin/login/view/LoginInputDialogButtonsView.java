package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

/**
 * The buttons of the account login dialog: login, and below it the ways to get an account. With
 * the phone maker's account SDK present these are its one-key login, quick register and switch;
 * otherwise account register, one-key phone login and quick register. Each button's tag is its
 * ButtonType.
 */
public class LoginInputDialogButtonsView extends LinearLayout {

    public enum ButtonType {
        emLoginBtn,
        emNormalAccountPasswordRegisterBtn,
        emNormalOnekeyBtn,
        emNormalRapidRegisterBtn,
        emQikuOneKeyBtn,
        emQikuRapidRegisterBtn,
        emQikuSwitchBtn
    }

    public interface OnButtonClickListener {
        void onButtonClick(View v);
    }

    private final OnButtonClickListener listener;
    private Button oneKeyButton;

    public LoginInputDialogButtonsView(Context context, boolean hasQikuSdk,
            OnButtonClickListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

        Button login = createButton(context, "登录", ButtonType.emLoginBtn);
        login.setTextColor(Color.WHITE);
        ThemeManager.getInstance(context).setStateBackground(login, -1073741778, -1073741777,
                -1073741777);
        addView(login, new LinearLayout.LayoutParams(-1, NetworkUtil.dip2px(context, 44.0F)));

        LinearLayout row = new LinearLayout(context);
        row.setPadding(0, NetworkUtil.dip2px(context, 8.0F), 0, 0);
        if (hasQikuSdk) {
            oneKeyButton = createButton(context, "一键登录", ButtonType.emQikuOneKeyBtn);
            row.addView(oneKeyButton, new LinearLayout.LayoutParams(0, -2, 1));
            row.addView(createButton(context, "快速注册", ButtonType.emQikuRapidRegisterBtn),
                    new LinearLayout.LayoutParams(0, -2, 1));
            row.addView(createButton(context, "切换帐号", ButtonType.emQikuSwitchBtn),
                    new LinearLayout.LayoutParams(0, -2, 1));
        } else {
            row.addView(createButton(context, "帐号注册",
                    ButtonType.emNormalAccountPasswordRegisterBtn),
                    new LinearLayout.LayoutParams(0, -2, 1));
            oneKeyButton = createButton(context, "一键登录", ButtonType.emNormalOnekeyBtn);
            row.addView(oneKeyButton, new LinearLayout.LayoutParams(0, -2, 1));
            row.addView(createButton(context, "快速注册", ButtonType.emNormalRapidRegisterBtn),
                    new LinearLayout.LayoutParams(0, -2, 1));
        }
        addView(row, new LinearLayout.LayoutParams(-1, -2));
    }

    private Button createButton(Context context, String text, ButtonType type) {
        Button button = new Button(context);
        button.setText(text);
        button.setTag(type);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(v);
                }
            }
        });
        return button;
    }

    /** The one-key phone login is not offered, as where no phone login is available. */
    public void hideOneKeyRegister() {
        oneKeyButton.setVisibility(View.GONE);
    }
}
