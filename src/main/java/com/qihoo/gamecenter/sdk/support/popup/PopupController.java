package com.qihoo.gamecenter.sdk.support.popup;

import android.content.Context;

/**
 * Whether the SDK may still pop its windows up over the game; they are turned off when the game
 * quits or the SDK shuts down.
 */
public class PopupController {

    private static PopupController instance = null;

    private boolean enabled = true;

    public static synchronized PopupController getInstance(Context context) {
        if (instance == null) {
            instance = new PopupController();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPopupEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
