package com.zentero.qcoinpay;

/**
 * Settings of the Q-coin pay part: where its packed resources are and which servers it talks to.
 */
public class QcoinUtil {

    private static String resFullPath = null;
    private static boolean debugUrl = false;

    /** The asset path of the part's packed resources. */
    public static void setResFullPath(String path) {
        resFullPath = path;
    }

    /** Whether the part talks to its test servers. */
    public static void setDebugUrl(boolean debug) {
        debugUrl = debug;
    }
}
