package com.df.sdk.net.core;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HurlStack;
import com.df.sdk.net.error.RequestError;
import com.df.sdk.net.stack.NetStack;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Runs requests over HttpURLConnection through Volley's HurlStack.
 */
public class DefaultStack implements NetStack {
    private final HurlStack stack = new HurlStack();

    @Override
    public NetResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, RequestError {
        try {
            return new NetResponse(stack.executeRequest(request,
                    additionalHeaders == null ? Collections.<String, String>emptyMap() : additionalHeaders));
        } catch (AuthFailureError e) {
            throw new RequestError(e);
        }
    }
}
