package com.df.sdk.net.stack;

import com.df.sdk.net.core.NetResponse;
import com.df.sdk.net.core.Request;
import com.df.sdk.net.error.RequestError;

import java.io.IOException;
import java.util.Map;

/**
 * Performs one request over the network, with extra headers, and hands back the raw answer.
 */
public interface NetStack {
    NetResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, RequestError;
}
