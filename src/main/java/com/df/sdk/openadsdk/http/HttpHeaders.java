package com.df.sdk.openadsdk.http;

/**
 * Response headers of the library's HTTP stack.
 */
public class HttpHeaders {
    /** One header: its name and value. */
    public static class HttpHeader {
        public final String name;
        public final String value;

        public HttpHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
