package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The six boxes of a mobile pay password typed on the secure keyboard: a dot shows in a box for
 * each digit typed; the digits themselves stay in the keyboard.
 */
public class MobileKeyBoardEditView extends LinearLayout {

    private static final int BOXES = 6;
    private int length;

    public MobileKeyBoardEditView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BOXES; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(1, Color.GRAY);
            box.setBackgroundDrawable(border);
            addView(box, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** How many digits are typed. */
    public void setLength(int length) {
        this.length = Math.max(0, Math.min(BOXES, length));
        refreshView();
    }

    public void clear() {
        setLength(0);
    }

    public void refreshView() {
        for (int i = 0; i < BOXES; i++) {
            ((TextView) getChildAt(i)).setText(i < length ? "●" : "");
        }
    }
}
