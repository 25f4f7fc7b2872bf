package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * The pay part's dialog: a box with a title row (title and close button), a body (a message or
 * any view) and a row of up to two buttons. Backgrounds come from PayResources by id. The
 * dialog that is showing is kept as the current one.
 */
public class PayDialog extends Dialog {

    private static PayDialog current;

    private final Context context;
    private final LinearLayout box;
    private final LinearLayout titleRow;
    private final TextView titleView;
    private final TextView closeView;
    private final FrameLayout body;
    private final LinearLayout buttonRow;
    private Button leftButton;
    private Button rightButton;
    private int dialogType;
    private int screenOrientation = -1;
    private boolean autoDismiss = true;
    private boolean finishHost;

    public PayDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DisplayUtils.dip2px(context, 12);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);

        titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(16);
        titleRow.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextSize(20);
        closeView.setTextColor(Color.DKGRAY);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        titleRow.addView(closeView);
        titleRow.setVisibility(View.GONE);
        box.addView(titleRow, new LinearLayout.LayoutParams(-1, -2));

        body = new FrameLayout(context);
        box.addView(body, new LinearLayout.LayoutParams(-1, -2));

        buttonRow = new LinearLayout(context);
        buttonRow.setPadding(pad, pad, pad, pad);
        buttonRow.setVisibility(View.GONE);
        box.addView(buttonRow, new LinearLayout.LayoutParams(-1, -2));
        setContentView(box);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** The dialog that is showing, or null. */
    public static PayDialog getCurrent() {
        return current;
    }

    /** The kind of dialog; 65281 is a bare loading box with no title row. */
    public void setDialogType(int type) {
        this.dialogType = type;
        if (type == 65281) {
            setShowTitle(false);
        }
    }

    public int getDialogType() {
        return dialogType;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        setShowTitle(true);
    }

    public void setShowTitle(boolean show) {
        titleRow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackgroundRes(int id) {
        box.setBackgroundDrawable(PayResources.getInstance(context).getDrawable(id));
    }

    public void setBackgroundColor(int color) {
        box.setBackgroundColor(color);
    }

    /** Puts the view in the body, sized width x height (pixels, or -1/-2). */
    public void setContent(View view, int width, int height) {
        body.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        body.addView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    /** A text for the body, with the given gravity. */
    public TextView createMessageView(CharSequence message, int gravity) {
        TextView text = new TextView(context);
        int pad = DisplayUtils.dip2px(context, 16);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(15);
        text.setGravity(gravity);
        text.setText(message);
        return text;
    }

    public void setMessage(CharSequence message, int gravity, FrameLayout.LayoutParams params) {
        TextView text = createMessageView(message, gravity);
        setContent(text, params.width, params.height);
    }

    /** The left (cancelling) button; ids, when given, are its normal and pressed backgrounds. */
    public void setLeftButton(String text, View.OnClickListener listener, int... backgroundIds) {
        leftButton = setButton(leftButton, 0, text, listener, backgroundIds);
    }

    /** The right (confirming) button; alone it fills the row. */
    public void setRightButton(String text, View.OnClickListener listener, int... backgroundIds) {
        rightButton = setButton(rightButton, buttonRow.getChildCount(), text, listener,
                backgroundIds);
    }

    private Button setButton(Button button, int index, String text,
            final View.OnClickListener listener, int[] backgroundIds) {
        if (button == null) {
            button = new Button(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1);
            params.leftMargin = params.rightMargin = DisplayUtils.dip2px(context, 6);
            buttonRow.addView(button, Math.min(index, buttonRow.getChildCount()), params);
        }
        button.setText(text);
        if (backgroundIds != null && backgroundIds.length > 0) {
            PayResources.getInstance(context).setBackground(button, backgroundIds[0],
                    backgroundIds.length > 1 ? backgroundIds[1] : 0, 0);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                if (autoDismiss) {
                    dismiss();
                }
            }
        });
        buttonRow.setVisibility(View.VISIBLE);
        return button;
    }

    /** Whether a button closes the dialog after its listener ran (it does unless set false). */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** The host's orientation, which sets the dialog's width when shown. */
    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    /** True when the dialog could not be shown, so the host should finish on its own. */
    public boolean shouldFinish() {
        return finishHost;
    }

    @Override
    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            finishHost = true;
            return;
        }
        try {
            super.show();
        } catch (RuntimeException e) {
            finishHost = true;
            return;
        }
        current = this;
        if (screenOrientation >= 0) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            getWindow().setLayout(screenOrientation == 2 ? width * 3 / 5 : width * 9 / 10, -2);
        }
    }

    @Override
    public void dismiss() {
        if (current == this) {
            current = null;
        }
        try {
            super.dismiss();
        } catch (RuntimeException e) {
            // the window went with its activity
        }
    }
}
