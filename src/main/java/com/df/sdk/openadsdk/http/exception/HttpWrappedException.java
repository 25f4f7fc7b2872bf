/*
 * Checked exception that wraps another Throwable as its cause.
 */
package com.df.sdk.openadsdk.http.exception;

public class HttpWrappedException extends Exception {
    public HttpWrappedException(Throwable e) {
        super(e);
    }
}
