package com.qihoo.gamecenter.sdk.support.component;

import android.view.View;

/**
 * A page of a tab view: its view, told when its tab is shown and hidden.
 */
public interface ViewComponent {
    View getView();

    void onShow();

    void onHide();
}
