/*
 * Stand-in for the 360 safe pay keyboard SDK (not served by any registry): a digit pad that
 * keeps the typed password to itself, tells its length as it changes, rejects repeated
 * (200), rising (300) and falling (400) digits, and tells when it is complete.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

public class KeyboardView extends GridLayout {

    public interface OnKeyboardLegalActionListener {
        void onChanged(int length);

        void onError(int errorCode);

        void onCompleted();
    }

    private Keyboard keyboard;
    private OnKeyboardLegalActionListener listener;
    protected final StringBuilder typed = new StringBuilder();

    public KeyboardView(Context context) {
        super(context);
        setColumnCount(3);
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        removeAllViews();
        for (final String key : keyboard.keys) {
            Button button = new Button(getContext());
            button.setText(key);
            button.setEnabled(key.length() > 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    press(key);
                }
            });
            addView(button);
        }
    }

    public void setOnKeyboardLegalActionListener(OnKeyboardLegalActionListener listener) {
        this.listener = listener;
    }

    void press(String key) {
        if (key.length() == 1) {
            if (typed.length() >= keyboard.length) {
                return;
            }
            typed.append(key);
        } else if (typed.length() > 0) {
            typed.deleteCharAt(typed.length() - 1);
        }
        if (listener == null) {
            return;
        }
        listener.onChanged(typed.length());
        if (typed.length() == keyboard.length) {
            int error = check(typed.toString());
            if (error != 0) {
                typed.setLength(0);
                listener.onChanged(0);
                listener.onError(error);
            } else {
                listener.onCompleted();
            }
        }
    }

    private static int check(String pwd) {
        boolean same = true;
        boolean rising = true;
        boolean falling = true;
        for (int i = 1; i < pwd.length(); i++) {
            int step = pwd.charAt(i) - pwd.charAt(i - 1);
            same &= step == 0;
            rising &= step == 1;
            falling &= step == -1;
        }
        return same ? 200 : rising ? 300 : falling ? 400 : 0;
    }
}
