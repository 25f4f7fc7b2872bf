package com.qihoo.gamecenter.sdk.common;

/**
 * Marks the Activity that hosts an SDK screen. Modules cast it to Activity and to
 * ActivityControlHost.
 */
public interface ActivityHost {
}
