/*
 * An EditText that shows a clear icon at its right end while it holds text, and empties itself
 * when a touch is released over that icon. A text watcher added in initialize refreshes the icon
 * after each edit. onFocusChange removes the icon when told focus is lost, and onTouchEvent tests
 * whether a touch hit the icon before passing the event on.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class EditTextWithDelete extends EditText implements View.OnFocusChangeListener {
    private Drawable clearIcon;
    private Context context;

    public EditTextWithDelete(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * Every constructor ends here. The icon drawable is looked up once and reused.
     */
    private void initialize() {
        PayResources resources = PayResources.getInstance(this.context);
        this.clearIcon = resources.getDrawable(1073741982);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                EditTextWithDelete.this.updateClearIcon();
            }
        });
        // This first call covers text set by the super constructor before the watcher existed.
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (length() == 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, this.clearIcon, null);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Gaining focus shows the icon again only if there is text; losing focus always removes it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            updateClearIcon();
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean xOk;
        boolean yOk;
        if (this.clearIcon != null) {
            int action = event.getAction();
            if (action == 1) {
                // Clear the text when the touch is released over the delete icon
                int x = (int) event.getX();
                // x must fall inside the right drawable area, between the total right padding and
                // the plain right padding. Width 300, total right padding 60 and padding 10 accept
                // x from 241 to 289.
                if (x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight()) {
                    xOk = true;
                } else {
                    xOk = false;
                }
                Rect rect = this.clearIcon.getBounds();
                int height = rect.height();
                int y = (int) event.getY();
                // The icon is taken to be centered vertically. Height 100 and icon height 40 give
                // a distance of 30, which accepts y from 31 to 69.
                // setCompoundDrawablesWithIntrinsicBounds sets the icon's bounds once it has been
                // shown.
                int distance = (getHeight() - height) / 2;
                if (y > distance && y < height + distance) {
                    yOk = true;
                } else {
                    yOk = false;
                }
                if (xOk && yOk) {
                    setText("");
                }
            }
        }
        // The event still reaches EditText, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }
}
