package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
 * The pay part's dialog: a column of an optional title (with a close mark and a divider under
 * it), a body (a message or any view) and a bar of up to two buttons, on a background from
 * PayResources. initialize(type) sets it up for a type (65281 landscape, 65282 portrait, 0
 * plain) before any content; the dialog that is showing is kept as the current one.
 */
public class PayDialog extends Dialog {

    private static PayDialog current;

    protected Context dialogContext;
    protected LinearLayout rootLayout;
    protected TextView titleView;
    protected ButtonBar buttonBar;
    protected View divider;
    protected boolean showDivider;
    protected int padding;

    private TextView closeView;
    private FrameLayout body;
    private int type = -1;
    private int screenOrientation = -1;
    private boolean titleShown = true;
    private boolean autoDismiss = true;
    private boolean finishHost;
    private boolean customContent;

    public PayDialog(Context context) {
        super(context);
        this.dialogContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        body = new FrameLayout(context);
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
    }

    /** The dialog that is showing, or null. */
    public static PayDialog getCurrent() {
        return current;
    }

    /** Sets the dialog up for its type: padding, divider and button bar. */
    public void initialize(int type) {
        this.type = type;
        padding = DisplayUtils.dip2px(dialogContext, type == 65281 ? 10 : 14);
        divider = new View(dialogContext);
        divider.setBackgroundColor(0xFFDDDDDD);
        buttonBar = new ButtonBar(dialogContext);
    }

    private void ensureInitialized() {
        if (divider == null) {
            initialize(0);
        }
    }

    protected LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitle(title, true);
    }

    /** The title, and whether a divider goes under it. */
    public void setTitle(CharSequence title, boolean showDivider) {
        if (titleView == null) {
            titleView = new TextView(dialogContext);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(16);
            titleView.setGravity(Gravity.CENTER);
        }
        titleView.setText(title);
        this.showDivider = showDivider;
    }

    /** Whether the title row shows (it does when a title is set). */
    public void setShowTitle(boolean show) {
        titleShown = show;
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The background by PayResources id. */
    public void setDialogBackground(int id) {
        setDialogBackground(PayResources.getInstance(dialogContext).getDrawable(id));
    }

    public void setDialogBackground(Drawable drawable) {
        rootLayout.setBackgroundDrawable(drawable);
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
        TextView text = new TextView(dialogContext);
        int pad = DisplayUtils.dip2px(dialogContext, 16);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(15);
        text.setGravity(gravity);
        text.setText(message);
        return text;
    }

    public void setMessage(CharSequence message, int gravity, ViewGroup.LayoutParams params) {
        setContent(createMessageView(message, gravity), params.width, params.height);
    }

    /** The cancelling button; paddings, when given, are its left, top, right, bottom padding. */
    public void setNegativeButton(CharSequence text, View.OnClickListener listener,
            int... paddings) {
        ensureInitialized();
        buttonBar.setButton(0, text, listener, paddings);
    }

    /** The confirming button. */
    public void setPositiveButton(CharSequence text, View.OnClickListener listener,
            int... paddings) {
        ensureInitialized();
        buttonBar.setButton(1, text, listener, paddings);
    }

    public void setConfirmEnabled(boolean enabled) {
        ensureInitialized();
        buttonBar.buttons[1].setEnabled(enabled);
    }

    /** Whether a button closes the dialog after its listener ran (it does unless set false). */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** The host's orientation (2 landscape), which sets the dialog's width when shown. */
    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    /** Makes view, laid out by params, the whole of the dialog. */
    public void setDialogContent(View view, LinearLayout.LayoutParams params) {
        setContentView(view, params);
        customContent = true;
    }

    /** True when the dialog could not be shown, so the host should finish on its own. */
    public boolean shouldFinish() {
        return finishHost;
    }

    /** Lays out title, divider, body and buttons, unless a subclass set its own content. */
    private void layout() {
        ensureInitialized();
        if (customContent || rootLayout.getChildCount() > 0 || rootLayout.getParent() != null) {
            return;
        }
        if (titleView != null && titleShown) {
            LinearLayout titleRow = new LinearLayout(dialogContext);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            titleRow.setPadding(padding, padding, padding, padding / 2);
            titleRow.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
            titleRow.addView(closeView);
            rootLayout.addView(titleRow, createLayoutParams(-1, -2));
            if (showDivider) {
                rootLayout.addView(divider, createLayoutParams(-1, 1));
            }
        }
        rootLayout.addView(body, createLayoutParams(-1, -2));
        if (buttonBar.hasButtons()) {
            buttonBar.prepareLayout();
            buttonBar.setPadding(padding, padding, padding, padding);
            rootLayout.addView(buttonBar, createLayoutParams(-1, -2));
        }
        setContentView(rootLayout);
    }

    @Override
    public void show() {
        if (dialogContext instanceof Activity && ((Activity) dialogContext).isFinishing()) {
            finishHost = true;
            return;
        }
        layout();
        try {
            super.show();
        } catch (RuntimeException e) {
            finishHost = true;
            return;
        }
        current = this;
        if (screenOrientation >= 0 || type == 65281 || type == 65282) {
            int width = dialogContext.getResources().getDisplayMetrics().widthPixels;
            boolean landscape = screenOrientation >= 0 ? screenOrientation == 2 : type == 65281;
            getWindow().setLayout(landscape ? width * 3 / 5 : width * 9 / 10, -2);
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

    /** The row of the cancelling and confirming buttons; a button shows once it is set. */
    protected class ButtonBar extends LinearLayout {

        final Button[] buttons = new Button[2];

        ButtonBar(Context context) {
            super(context);
            for (int i = 0; i < 2; i++) {
                buttons[i] = new Button(context);
                buttons[i].setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1);
                params.leftMargin = params.rightMargin = DisplayUtils.dip2px(context, 6);
                addView(buttons[i], params);
            }
        }

        void setButton(int index, CharSequence text, final View.OnClickListener listener,
                int[] paddings) {
            Button button = buttons[index];
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            if (paddings != null && paddings.length == 4) {
                button.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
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
        }

        public boolean hasButtons() {
            return buttons[0].getVisibility() == View.VISIBLE
                    || buttons[1].getVisibility() == View.VISIBLE;
        }

        /** Detaches the bar from an earlier layout, so it can be placed again. */
        public void prepareLayout() {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    /** A message with a link under it, which opens in the browser. */
    public TextView createMessageView(CharSequence message, int gravity, String link) {
        TextView text = createMessageView(message, gravity);
        text.append("\n" + link);
        android.text.util.Linkify.addLinks(text, android.text.util.Linkify.WEB_URLS);
        return text;
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        body.setPadding(left, top, right, bottom);
    }
}
