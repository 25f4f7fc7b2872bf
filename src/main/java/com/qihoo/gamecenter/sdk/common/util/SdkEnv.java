package com.qihoo.gamecenter.sdk.common.util;

/**
 * What the SDK's start leaves for its parts: the account store's data (AccountManager).
 */
public class SdkEnv {

    public static Object accountData = null;
}
