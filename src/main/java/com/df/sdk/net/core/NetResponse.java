package com.df.sdk.net.core;

import com.android.volley.toolbox.HttpResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What a {@link com.df.sdk.net.stack.NetStack} hands back: the status, the headers and the body
 * still to be read.
 */
public class NetResponse {
    private final int statusCode;
    private final List<Header> headers = new ArrayList<>();
    private final InputStream content;

    public NetResponse(HttpResponse response) {
        statusCode = response.getStatusCode();
        for (com.android.volley.Header header : response.getHeaders()) {
            headers.add(new Header(header.getName(), header.getValue()));
        }
        content = response.getContent();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /** The body, or null when the answer has none. */
    public InputStream getContent() {
        return content;
    }
}
