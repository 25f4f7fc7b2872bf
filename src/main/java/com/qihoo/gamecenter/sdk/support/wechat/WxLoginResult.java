package com.qihoo.gamecenter.sdk.support.wechat;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * The end of a WeChat sign-in: resultCode 1 with the SendAuth response on success, another code
 * with WeChat's message otherwise.
 */
public class WxLoginResult {
    public int resultCode;
    public String errorMsg;
    public BaseResp resp;
}
