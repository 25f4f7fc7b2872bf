package com.df.sdk.net.core;

import com.android.volley.VolleyError;

/**
 * A request's timeout, for connecting and for each read; a failed request is not tried again.
 */
public class RetryPolicy implements com.android.volley.RetryPolicy {
    private int timeout = 2500;

    public RetryPolicy setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    @Override
    public int getCurrentTimeout() {
        return timeout;
    }

    @Override
    public int getCurrentRetryCount() {
        return 0;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        throw error;
    }
}
