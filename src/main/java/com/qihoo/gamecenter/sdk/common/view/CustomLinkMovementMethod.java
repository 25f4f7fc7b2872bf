package com.qihoo.gamecenter.sdk.common.view;

import android.content.ActivityNotFoundException;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * Link taps of a text: the link under the finger is opened when it is let go; a link that no
 * application on the device can open is dropped instead of ending the screen.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        try {
            links[0].onClick(widget);
        } catch (ActivityNotFoundException e) {
            TraceLogger.warn("CustomLinkMovementMethod", "no application opens the link: " + e);
        }
        return true;
    }
}
