package com.qihoo.gamecenter.sdk.login.plugin.register.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * The login screens' message dialog: a title, a text and up to two buttons.
 */
public class CustomDialog {

    public interface DialogCallback {
        void onClick(View view);
    }

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public CustomDialog(Activity activity, String callerTag) {
        builder = new AlertDialog.Builder(activity);
    }

    public void setContent(String title, String content) {
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(content);
    }

    public void setPositiveButton(String text, DialogCallback callback) {
        builder.setPositiveButton(text, listener(callback));
    }

    public void setNegativeButton(String text, DialogCallback callback) {
        builder.setNegativeButton(text, listener(callback));
    }

    private DialogInterface.OnClickListener listener(final DialogCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    callback.onClick(dialog.getButton(which));
                }
            }
        };
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void show() {
        dialog = builder.show();
    }
}
