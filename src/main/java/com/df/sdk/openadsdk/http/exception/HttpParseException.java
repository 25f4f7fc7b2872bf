/*
 * Checked exception that carries only a text message about a parse failure.
 */
package com.df.sdk.openadsdk.http.exception;

public class HttpParseException extends Exception {
    public HttpParseException(String message) {
        super(message);
    }
}
