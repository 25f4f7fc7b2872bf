/*
 * Plain request parameters; timeout and maxAge use -1 to mean unset.
 */
package com.df.sdk.openadsdk.http.stack;

import java.util.Map;

public class HttpRequestConfig {
    public int method;
    public String url;
    public Map<String, String> headers;
    public long timeout = -1;
    public long maxAge = -1;
}
