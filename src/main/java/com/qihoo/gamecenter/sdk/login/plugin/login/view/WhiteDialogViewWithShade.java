package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

/**
 * The login's confirm dialog: a white box with a text and two buttons on a dark shade that covers
 * the screen. The owner hides it once the listener has its answer.
 */
public class WhiteDialogViewWithShade extends RelativeLayout {

    /** The white box: the text, the left (cancel) and right (ok) buttons. */
    public static class DialogView extends LinearLayout {
        private final TextView textView;
        private final Button leftButton;
        private final Button rightButton;
        private ConfirmDialogListener listener;

        DialogView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setBackgroundColor(Color.WHITE);
            int padding = NetworkUtil.dip2px(context, 16.0F);
            setPadding(padding, padding, padding, padding);

            textView = new TextView(context);
            textView.setTextColor(0xff333333);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.MEDIUM);
            textView.setGravity(Gravity.CENTER);
            addView(textView, new LinearLayout.LayoutParams(-1, -2));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setPadding(0, padding, 0, 0);
            leftButton = new Button(context);
            rightButton = new Button(context);
            buttons.addView(leftButton, new LinearLayout.LayoutParams(0, -2, 1));
            buttons.addView(rightButton, new LinearLayout.LayoutParams(0, -2, 1));
            addView(buttons);

            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegative();
                    }
                }
            });
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            });
        }

        public void setText(String text) {
            textView.setText(text);
        }

        public void setLeftButtonText(String text) {
            leftButton.setText(text);
        }

        public void setRightButtonText(String text) {
            rightButton.setText(text);
        }

        public void setListener(ConfirmDialogListener listener) {
            this.listener = listener;
        }
    }

    private final DialogView dialogView;

    public WhiteDialogViewWithShade(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        setClickable(true);
        dialogView = new DialogView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                NetworkUtil.dip2px(context, 280.0F), -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(dialogView, params);
    }

    public DialogView getDialogView() {
        return dialogView;
    }

    /** Back on the dialog: the listener hears onCancel. */
    public void cancel() {
        if (dialogView.listener != null) {
            dialogView.listener.onCancel();
        }
    }
}
