package com.qihoo.gamecenter.sdk.support.wechat;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Signs in with WeChat through its open SDK, with the game's WeChat app id (the "SDK_WEIXIN_APPID"
 * meta-data of its manifest). WeChat answers the game's WXEntryActivity, which hands the response
 * to onResp; the callback then gets it.
 */
public class WxLoginHelper {

    public interface LoginCallback {
        void onResult(WxLoginResult result);
    }

    private static LoginCallback pending;
    private IWXAPI api;

    public void init(Activity activity) {
        String appId = "";
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get("SDK_WEIXIN_APPID");
            appId = value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
        }
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    public boolean isWxInstalled() {
        return api != null && api.isWXAppInstalled();
    }

    public void login(Activity activity, LoginCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = activity.getPackageName();
        pending = callback;
        if (!api.sendReq(req)) {
            WxLoginResult result = new WxLoginResult();
            result.resultCode = 0;
            result.errorMsg = "微信授权失败";
            finish(result);
        }
    }

    /** WeChat's answer, from the game's WXEntryActivity. */
    public static void onResp(BaseResp resp) {
        WxLoginResult result = new WxLoginResult();
        result.resp = resp;
        result.resultCode = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : resp.errCode;
        result.errorMsg = resp.errStr;
        finish(result);
    }

    private static void finish(WxLoginResult result) {
        LoginCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
