/*
 * Adapts a NetResponse to the HttpResponse API. The constructor copies its headers into HttpHeader
 * objects, skipping null entries. Status, body and reason phrase are then read from the wrapped
 * response.
 */
package com.df.sdk.openadsdk.http.stack;

import com.df.sdk.net.core.Header;
import com.df.sdk.net.core.NetResponse;
import com.df.sdk.openadsdk.http.HttpHeaders;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HttpResponseAdapter extends HttpResponse {
    private NetResponse response;

    public HttpResponseAdapter(NetResponse response, HttpRequestConfig request) {
        this.response = response;
        headers = new ArrayList<>();
        // The header list is copied once here, so getHeaders() returns this copy rather than the
        // underlying list.
        for (int i = 0; i < this.response.getHeaders().size(); i++) {
            Header header = this.response.getHeaders().get(i);
            if (header != null) {
                headers.add(new HttpHeaders.HttpHeader(header.getName(), header.getValue()));
            }
        }
        this.request = request;
    }

    @Override
    public int getStatusCode() {
        return response.getStatusCode();
    }

    @Override
    public String getHeader(String name, String defaultValue) {
        // findHeader is called a second time to read the value after the null check.
        if (findHeader(name) != null) {
            return findHeader(name).value;
        }
        return defaultValue;
    }

    @Override
    public boolean isSuccessful() {
        // Success means 200 through 299 inclusive: 204 passes, while 199 and 304 do not.
        return response.getStatusCode() >= 200 && response.getStatusCode() < 300;
    }

    @Override
    public List<HttpHeaders.HttpHeader> getHeaders() {
        return headers;
    }

    @Override
    public InputStream getContent() {
        return response.getContent();
    }

    @Override
    public String getProtocol() {
        // The protocol is fixed and is not read from the response.
        return "http/1.1";
    }

    @Override
    public String getReasonPhrase() {
        return getStatusText(response.getStatusCode());
    }
}
