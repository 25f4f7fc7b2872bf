package com.qihoo.gamecenter.sdk.jni;

/**
 * Stand-in for the SDK's native library (libQHSdk), which is not shipped: initJni loads nothing
 * and only records the call.
 */
public class QHSdkJNI {

    private static boolean initialized = false;

    public static void initJni() {
        initialized = true;
    }
}
