/*
 * IOException subtype that carries only a text message about a stream failure.
 */
package com.df.sdk.openadsdk.http.exception;

import java.io.IOException;

public class HttpStreamException extends IOException {
    public HttpStreamException(String message) {
        super(message);
    }
}
