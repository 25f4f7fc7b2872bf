package com.umeng.sdk.impl;

/** A place in the game where an ad shows: the app, the placement id and how it is named in events. */
public class AdSlot {
    public final String appId;
    public final String pid;
    public final String type;
    public final String sdk;
    public final String name;

    public AdSlot(String appId, String pid, String type, String sdk, String name) {
        this.appId = appId;
        this.pid = pid;
        this.type = type;
        this.sdk = sdk;
        this.name = name;
    }
}
