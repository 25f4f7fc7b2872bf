package com.qihoo.gamecenter.sdk.common;

/**
 * The game's callback for one SDK call: the result arrives as a JSON string.
 */
public interface IDispatcherCallback {

    void onFinished(String data);
}
