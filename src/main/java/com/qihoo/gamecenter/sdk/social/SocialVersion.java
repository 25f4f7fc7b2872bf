/*
 * Version name and numeric version code constants.
 */
package com.qihoo.gamecenter.sdk.social;

public class SocialVersion {
    // SDK CURRENT VERSION
    public static final String VERSION_NAME = "1002.1.8";
    public static final int VERSION_CODE = 698;
}
