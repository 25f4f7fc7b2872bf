/*
 * Stand-in for the YeePay safe keyboard SDK (not served by any registry): a dialog asking for a
 * 6-digit password. It hands the digits back as typed (the real keyboard encrypts them).
 */
package com.yeepay.safekeyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SafekeyboardDialog extends Dialog {

    public interface OnPasswordCallback {
        void onPasswordEncryptFinish(String encode, int len);

        void onCancel();
    }

    private OnPasswordCallback callback;

    public SafekeyboardDialog(Context context, boolean random, boolean showTitle) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        Button button = new Button(context);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = input.getText().toString();
                dismiss();
                if (callback != null) {
                    callback.onPasswordEncryptFinish(value, value.length());
                }
            }
        });
        layout.addView(input);
        layout.addView(button);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setPasswordCallback(OnPasswordCallback callback) {
        this.callback = callback;
    }
}
