package com.df.sdk.net.core;

import com.df.sdk.net.error.RequestError;

/**
 * A parsed answer to a {@link Request}.
 */
public class Response<T> {
    /** Told when a request fails. */
    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }
}
