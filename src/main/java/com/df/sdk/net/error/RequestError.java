package com.df.sdk.net.error;

import com.android.volley.VolleyError;

/**
 * A request failed before it had an answer (such as when its headers could not be had).
 */
public class RequestError extends VolleyError {
    public RequestError(Throwable cause) {
        super(cause);
    }
}
