package com.zentero.qcoinpay.payview.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.MimaConfirmCallback;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtils;

/**
 * Typing the present mobile pay password on the secure keyboard; a complete password is checked
 * by the server through the keyboard, which answers a token.
 */
public class MimaConfirmPage extends BasePage {

    private final MimaConfirmCallback callback;
    private final MobileKeyBoardEditView boxes;
    private final TokenKeyboardView keyboardView;
    private boolean inputLocked;

    public MimaConfirmPage(QcoinActivity activity, MimaConfirmCallback callback, final MimaConfirmAct act) {
        super(activity, "验证手机支付密码", callback);
        this.callback = callback;
        addText("请输入原手机支付密码");
        boxes = new MobileKeyBoardEditView(activity);
        content.addView(boxes, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dp2px(activity, 44)));
        boxes.refreshView();
        keyboardView = new TokenKeyboardView(activity);
        keyboardView.setKeyboard(new Keyboard(activity, KeyboardInfo.newStandardInstance(activity, 1)));
        keyboardView.setOnKeyboardLegalActionListener(new KeyboardView.OnKeyboardLegalActionListener() {
            @Override
            public void onChanged(int length) {
                boxes.setLength(length);
            }

            @Override
            public void onError(int errorCode) {
                ToastUtils.show(MimaConfirmPage.this.activity, "输入的密码格式错误");
            }

            @Override
            public void onCompleted() {
                if (!inputLocked) {
                    inputLocked = true;
                    act.getToken(keyboardView);
                }
            }
        });
        content.addView(keyboardView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setInputLocked(boolean locked) {
        inputLocked = locked;
    }

    @Override
    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    @Override
    public boolean isKeyboardShowing() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /** A refused password is cleared and may be typed again. */
    @Override
    public void showError(String showType, String defaultType, String message) {
        inputLocked = false;
        boxes.clear();
        super.showError(showType, defaultType, message);
    }

    @Override
    protected void exit() {
        callback.handleExit();
    }
}
