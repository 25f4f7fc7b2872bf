package com.df.sdk.openadsdk.http.listener;

import com.df.sdk.openadsdk.http.HttpRequest;

/**
 * 执行结果通知
 */
public interface ResponseListener {
    /**
     * @param request    请求
     * @param resultCode 结果码
     */
    void deliver(HttpRequest request, int resultCode);
}
