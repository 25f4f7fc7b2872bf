package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.common.SDKVersion;

/**
 * The login part's version: the SDK's.
 */
public class VersionInfo {

    public static final int VERSION_CODE = SDKVersion.SDK_NEW_VERSION_CODE;
    public static final String VERSION_NAME = SDKVersion.SDK_NEW_VERSION_NAME;
}
