/*
 * Runs an HttpRequestConfig through a NetStack and wraps the raw result as an HttpResponse. The
 * stack comes from GlobalConfig, with DefaultStack as the fallback when none is configured.
 */
package com.df.sdk.openadsdk.http.stack;

import com.df.sdk.net.core.DefaultStack;
import com.df.sdk.net.core.RetryPolicy;
import com.df.sdk.net.error.RequestError;
import com.df.sdk.net.stack.NetStack;
import com.df.sdk.openadsdk.config.GlobalConfig;

import java.io.IOException;

public class DefaultHttpStack implements HttpStack {
    private NetStack stack;

    public DefaultHttpStack() {
        stack = GlobalConfig.getHttpStack();
        if (stack == null) {
            stack = new DefaultStack();
        }
    }

    @Override
    public HttpResponse performRequest(
            HttpRequestConfig requestConfig
    )
            throws IOException, RequestError {
        NetworkRequest request = new NetworkRequest(requestConfig.method, requestConfig.url);
        // -1 means no timeout was set, so the request keeps its default retry policy; any other
        // value is narrowed to int.
        if (requestConfig.timeout != -1) {
            request.setRetryPolicy(new RetryPolicy().setTimeout((int) requestConfig.timeout));
        }
        return new HttpResponseAdapter(stack.executeRequest(request, requestConfig.headers), requestConfig);
    }
}
