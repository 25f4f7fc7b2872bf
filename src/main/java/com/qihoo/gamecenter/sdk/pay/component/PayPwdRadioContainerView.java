package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of PayPwdCustomRadioButtons of which at most one is checked: checking one unchecks the
 * others, and the listener hears every change.
 */
public class PayPwdRadioContainerView extends LinearLayout {

    private PayPwdCustomRadioButton.OnCheckedChangeListener listener;
    private boolean updating;

    private final PayPwdCustomRadioButton.OnCheckedChangeListener childListener =
            new PayPwdCustomRadioButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(PayPwdCustomRadioButton button, boolean checked) {
            if (updating) {
                if (listener != null) {
                    listener.onCheckedChanged(button, checked);
                }
                return;
            }
            if (checked) {
                updating = true;
                for (PayPwdCustomRadioButton other : buttons()) {
                    if (other != button) {
                        other.setChecked(false);
                    }
                }
                updating = false;
            }
            if (listener != null) {
                listener.onCheckedChanged(button, checked);
            }
        }
    };

    public PayPwdRadioContainerView(Context context) {
        super(context);
    }

    public void setOnchangedListener(PayPwdCustomRadioButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if (child instanceof PayPwdCustomRadioButton) {
            ((PayPwdCustomRadioButton) child).setOnCheckedChangeListener(childListener);
        }
    }

    private java.util.List<PayPwdCustomRadioButton> buttons() {
        java.util.List<PayPwdCustomRadioButton> list = new java.util.ArrayList<PayPwdCustomRadioButton>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PayPwdCustomRadioButton) {
                list.add((PayPwdCustomRadioButton) getChildAt(i));
            }
        }
        return list;
    }

    /** The checked button, or null. */
    public PayPwdCustomRadioButton getCheckedButton() {
        for (PayPwdCustomRadioButton button : buttons()) {
            if (button.isChecked()) {
                return button;
            }
        }
        return null;
    }

    public boolean hasChecked() {
        return getCheckedButton() != null;
    }

    /** Checks the button whose tag is the text, unchecking the rest. */
    public void setCheckedByTag(String tag) {
        for (PayPwdCustomRadioButton button : buttons()) {
            if (tag != null && tag.equals(String.valueOf(button.getTag()))) {
                button.setChecked(true);
            }
        }
    }

    public void clearChecked() {
        for (PayPwdCustomRadioButton button : buttons()) {
            button.setChecked(false);
        }
    }
}
