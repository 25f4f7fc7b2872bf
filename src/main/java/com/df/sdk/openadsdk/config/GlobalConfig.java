package com.df.sdk.openadsdk.config;

import com.df.sdk.net.stack.NetStack;

/**
 * Library-wide settings: the NetStack that HTTP requests go through, if the host sets one.
 */
public class GlobalConfig {
    private static volatile NetStack httpStack;

    public static NetStack getHttpStack() {
        return httpStack;
    }

    public static void setHttpStack(NetStack stack) {
        httpStack = stack;
    }
}
