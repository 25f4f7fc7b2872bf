package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import java.util.Map;

/**
 * What the phone verify dialog asks of its owner: 3 verify the typed number by SMS, 4 the typed
 * number is the one already bound (data holds both numbers).
 */
public interface VerifyDialogListener {

    void onAction(int action, int code, Map data);
}
