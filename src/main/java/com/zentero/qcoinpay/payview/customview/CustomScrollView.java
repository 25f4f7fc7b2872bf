package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The pay page's scroll view, scrolled by code to keep a field in sight.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    /** Scrolls to (x, y); smooth 0 jumps there, any other value glides. */
    public void scrollToPosition(int smooth, int x, int y) {
        if (smooth == 0) {
            scrollTo(x, y);
        } else {
            smoothScrollTo(x, y);
        }
    }
}
