package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import java.util.Map;

/**
 * The answer of binding a phone: "result" holds the server's JSON text; the map may be added to.
 */
public interface AccountBindCallback {

    void onResult(Map resultMap);
}
