package com.qihoo.gamecenter.sdk.support.horselamp.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.utils.HttpUtils;

import org.json.JSONObject;

/**
 * The marquee: a bar across the top of the game's screen whose text scrolls, over the lamp's
 * background picture when it has one. A tap on the text or on the close mark goes to the
 * listener.
 */
public class HorseLampView extends LinearLayout {

    public interface HorseLampListener {
        void onUrlClick();

        void onCloseClick();
    }

    private static HorseLampView shared;

    private final TextView textView;
    private HorseLampListener listener;

    private HorseLampView(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        textView = new TextView(activity);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        textView.setPadding(DisplayUtils.dipToPx(activity, 10.0F), 0, 0, 0);
        textView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUrlClick();
                }
            }
        });
        addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0F));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextColor(0xffffffff);
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        int pad = DisplayUtils.dipToPx(activity, 10.0F);
        close.setPadding(pad, 0, pad, 0);
        close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        addView(close, new LinearLayout.LayoutParams(-2, -2));
    }

    /** A new marquee for the activity. */
    public static HorseLampView create(Activity activity) {
        return new HorseLampView(activity);
    }

    /** The marquee shared by every caller on this activity. */
    public static synchronized HorseLampView getInstance(Activity activity) {
        if (shared == null || shared.getContext() != activity) {
            shared = new HorseLampView(activity);
        }
        return shared;
    }

    public void setListener(HorseLampListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the bar on top of the activity's screen with the text scrolling. inApp marks a lamp
     * whose link is the lamp itself.
     */
    public void show(Activity activity, String type, String background, String text, boolean inApp) {
        dismiss();
        textView.setText(text);
        textView.setSelected(true);
        if (!TextUtils.isEmpty(background)) {
            HttpUtils.fetchUserInfo(activity, false, background, new HttpUtils.HttpCallback() {
                public void onResult(JSONObject result) {
                    String path = result == null ? null : result.optString("path", null);
                    Drawable drawable = path == null ? null : Drawable.createFromPath(path);
                    if (drawable != null) {
                        setBackgroundDrawable(drawable);
                    }
                }
            });
        }
        activity.addContentView(this, new FrameLayout.LayoutParams(-1,
                DisplayUtils.dipToPx(activity, 36.0F), Gravity.TOP));
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
