package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * The SDK's button: plain-case centred text, a dimmed look while pressed, and clicks that come
 * faster than the screen can answer dropped, so a form is not sent twice.
 * The many set-up names the screens call are one of these three steps each.
 */
public class CustButton extends Button {

    /** Clicks closer together than this are taken as one. */
    private static final long CLICK_INTERVAL = 500;

    private boolean pressEffect;
    private boolean singleClick;
    private long lastClickTime;

    public CustButton(Context context) {
        super(context);
    }

    /** Plain-case text centred in the button. */
    public void applyStyle() {
        setAllCaps(false);
        setGravity(Gravity.CENTER);
    }

    /** The button dims while it is held down. */
    public void applyPressEffect() {
        pressEffect = true;
        refreshDrawableState();
    }

    /** A click that follows the last one within CLICK_INTERVAL is dropped. */
    public void prepareClickListener() {
        singleClick = true;
    }

    public void setDefaultTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
    }

    public void setDefaultPadding() {
        int h = DisplayUtils.dip2px(getContext(), 12.0f);
        int v = DisplayUtils.dip2px(getContext(), 8.0f);
        setPadding(h, v, h, v);
    }

    @Override
    public boolean performClick() {
        if (singleClick) {
            long now = SystemClock.uptimeMillis();
            if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL) {
                return false;
            }
            lastClickTime = now;
        }
        return super.performClick();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (pressEffect) {
            setAlpha(isPressed() ? 0.7f : 1.0f);
        }
    }

    public void initStyle() { applyStyle(); }

    public void applyButtonStyle() { applyStyle(); }

    public void applyDefaultStyle() { applyStyle(); }

    public void applyTextStyle() { applyStyle(); }

    public void applyTheme() { applyStyle(); }

    public void bindStyle() { applyStyle(); }

    public void commitStyle() { applyStyle(); }

    public void prepareStyle() { applyStyle(); }

    public void refreshStyle() { applyStyle(); }

    public void initState() { applyStyle(); }

    public void refreshState() { applyStyle(); }

    public void initTouchFeedback() { applyPressEffect(); }

    public void applyBehavior() { applyPressEffect(); }

    public void applyButtonBehavior() { applyPressEffect(); }

    public void attachClickListener() { prepareClickListener(); }

    public void checkClickListener() { prepareClickListener(); }

    public void enableClickListener() { prepareClickListener(); }

    public void initClickListener() { prepareClickListener(); }

    public void initClickHook() { prepareClickListener(); }

    public void initClickState() { prepareClickListener(); }

    public void beginClickSetup() { prepareClickListener(); }

    public void endClickSetup() { prepareClickListener(); }
}
