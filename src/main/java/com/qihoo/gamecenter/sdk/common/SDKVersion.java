package com.qihoo.gamecenter.sdk.common;

import com.qihoo.gamecenter.sdk.social.SocialVersion;

/**
 * The SDK's version, which its social and pay parts share, and the loaded plug-in's version.
 */
public class SDKVersion {

    public static final String SDK_NEW_VERSION_NAME = SocialVersion.VERSION_NAME;
    public static final int SDK_NEW_VERSION_CODE = SocialVersion.VERSION_CODE;

    /** Set by Matrix2 once a plug-in works; 0 while none is loaded. */
    public static int PLUGIN_VERSION_CODE = 0;
}
