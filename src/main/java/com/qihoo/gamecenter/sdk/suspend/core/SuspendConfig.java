package com.qihoo.gamecenter.sdk.suspend.core;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

/**
 * What the floating icon knows of the signed-in user: the user id and qt of the login, and the
 * personal centre's "new" flags as the server last gave them.
 */
public class SuspendConfig {

    private static SuspendConfig instance;

    private boolean newPaysale;
    private boolean newSystemMessage;
    private boolean newServiceMessage;
    private boolean newGift;

    public static synchronized SuspendConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SuspendConfig();
        }
        return instance;
    }

    public String getUid() {
        return LoginInfo.getUserId();
    }

    public String getQt() {
        return LoginInfo.getQt();
    }

    /** The four flags of one server reply. */
    public void setNewFlags(boolean paysale, boolean systemMessage, boolean serviceMessage, boolean gift) {
        newPaysale = paysale;
        newSystemMessage = systemMessage;
        newServiceMessage = serviceMessage;
        newGift = gift;
    }

    public boolean hasNewPaysale() {
        return newPaysale;
    }

    public boolean hasNewSystemMessage() {
        return newSystemMessage;
    }

    public boolean hasNewServiceMessage() {
        return newServiceMessage;
    }

    public boolean hasNewGift() {
        return newGift;
    }
}
