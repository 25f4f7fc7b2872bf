/*
 * Singleton factory; each createStack() call returns a fresh DefaultHttpStack.
 */
package com.df.sdk.openadsdk.http.stack;

public class HttpStackFactory {
    public static HttpStackFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public HttpStack createStack() {
        return new DefaultHttpStack();
    }

    private static final class InstanceHolder {
        public static final HttpStackFactory INSTANCE = new HttpStackFactory();
    }
}
