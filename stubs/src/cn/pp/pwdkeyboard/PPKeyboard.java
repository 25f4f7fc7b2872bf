/*
 * Stand-in for the PP pay password keyboard SDK (not served by any registry): a dialog with a
 * 6-digit password field and an OK button. It hands the digits back as typed (the real keyboard
 * encrypts them).
 */
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pp.custom.PwdKeyboardException;

public class PPKeyboard {

    private final Activity activity;
    private IPwdKeyboard listener;
    private Dialog dialog;
    private EditText input;
    private int ok;

    public PPKeyboard(Activity activity) {
        this.activity = activity;
    }

    public void setOnPwdKeyboardListener(IPwdKeyboard listener) {
        this.listener = listener;
    }

    public void pwdKeyboardShow() throws PwdKeyboardException {
        if (activity.isFinishing()) {
            throw new PwdKeyboardException("activity is finishing");
        }
        ok = 0;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onPwdChange(s.length(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Button button = new Button(activity);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ok = 1;
                pwdKeyboardDismiss();
            }
        });
        layout.addView(input);
        layout.addView(button);
        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    String value = input.getText().toString();
                    listener.onDismiss(value, value.length(), ok);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onShow();
        }
    }

    public void pwdKeyboardDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
