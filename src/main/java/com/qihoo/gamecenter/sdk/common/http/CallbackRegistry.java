package com.qihoo.gamecenter.sdk.common.http;

/**
 * The answers of the SDK's HTTP tasks.
 */
public class CallbackRegistry {

    /** A task's answer: its status (0 for a reply), a text, and the parsed reply. */
    public interface HttpCallback<T> {
        void onResult(int status, String message, T data);
    }
}
