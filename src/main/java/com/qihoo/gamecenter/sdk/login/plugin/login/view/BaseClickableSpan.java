package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;

/**
 * A clickable part of a login screen's text; the subclass draws it and answers the click.
 * style and flags are the text style and span flags it was made with.
 */
public abstract class BaseClickableSpan extends ClickableSpan {

    protected final int style;
    protected final int flags;

    public BaseClickableSpan(int style, int flags) {
        this.style = style;
        this.flags = flags;
    }
}
