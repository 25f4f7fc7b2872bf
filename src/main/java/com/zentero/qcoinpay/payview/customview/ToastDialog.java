package com.zentero.qcoinpay.payview.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.utils.PPUtils;

/**
 * An icon and a message that close by themselves after their duration.
 */
public class ToastDialog extends Dialog {

    private long duration;

    private ToastDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        super.show();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, duration);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private Drawable icon;
        private long duration = 2000L;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public ToastDialog create() {
            ToastDialog dialog = new ToastDialog(context);
            dialog.duration = duration;
            int pad = PPUtils.dp2px(context, 16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);
            ImageView image = new ImageView(context);
            image.setImageDrawable(icon);
            root.addView(image, new LinearLayout.LayoutParams(PPUtils.dp2px(context, 40), PPUtils.dp2px(context, 40)));
            TextView text = new TextView(context);
            text.setTextColor(Color.BLACK);
            text.setText(message);
            root.addView(text);
            dialog.setContentView(root);
            return dialog;
        }
    }
}
