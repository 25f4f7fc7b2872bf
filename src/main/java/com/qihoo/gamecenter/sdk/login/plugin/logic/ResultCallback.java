package com.qihoo.gamecenter.sdk.login.plugin.logic;

import java.util.Map;

/**
 * The answer of a phone login request: "result" holds the server's JSON text.
 */
public interface ResultCallback {

    void onComplete(Map result);
}
