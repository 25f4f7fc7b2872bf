package com.qihoo.gamecenter.sdk.social.dispatch.util;

/**
 * Switches of the front dispatcher.
 */
public class SocialConfig {

    /** The pay part is built in, so pay codes go to its dispatcher. */
    public static boolean payModuleEnabled = true;
}
