/*
 * Base for the third-party sharers. It stores the context, app id and result callback, and runs
 * the subclass's init from its constructor. It implements the Weibo and WeChat SDK listener
 * interfaces plus com.tencent.b.b, and turns each of their results into one
 * SharerCallback.onResult call with a status, an error code and a message. Subclasses build the
 * request in share or shareImage and pass themselves as the SDK listener, so results come back
 * through the handlers here.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class BaseSharer extends Activity implements WbShareCallback, com.tencent.b.b, IWXAPIEventHandler {
    protected Context context;
    protected String appId;
    protected SharerCallback callback;
    /**
     * One downloader per sharer; the image-sharing subclasses use it to fetch a picture before
     * handing it to an SDK.
     */
    protected ImageDownloader imageDownloader = new ImageDownloader();

    public BaseSharer(Context context, String appId, SharerCallback callback) {
        this.context = context;
        this.appId = appId;
        this.callback = callback;
        // init runs before the subclass constructor body and before subclass field initializers,
        // so a field set in init keeps its value only if it has no initializer; context and appId
        // are already set for init to use.
        init();
    }

    public SharerCallback getCallback() {
        return callback;
    }

    public abstract void share(String url, String title, String summary, String imageUrl, boolean toFriend);
    public abstract void shareImage(String imageUrl, boolean toFriend);
    public abstract void init();
    public abstract void release();

    @Override
    public void onWbShareCancel() {
        if (callback != null) {
            callback.onResult(2, null, null);
        }
    }

    @Override
    public void onWbShareSuccess() {
        if (callback != null) {
            callback.onResult(1, null, null);
        }
    }

    @Override
    public void onWbShareFail() {
        if (callback != null) {
            callback.onResult(3, "-1", "错误未知");
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onResult(2, null, null);
        }
    }

    @Override
    public void onComplete(Object o) {
        if (callback != null) {
            callback.onResult(1, null, null);
        }
    }

    @Override
    public void onError(com.tencent.b.d uiError) {
        if (callback != null) {
            DebugLog.log("jw", "qq share:" + uiError.errorCode + "," + uiError.errorMessage);
            // The SDK's code and message pass through unchanged, the code as text, while cancel
            // and complete carry no details.
            callback.onResult(3, uiError.errorCode+"", uiError.errorMessage);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        DebugLog.log("jw", "weixin resp:" + baseResp);
        if (callback != null) {
            if (baseResp != null) {
                // Each WeChat errCode maps to a status: cancel gives 2 and OK gives 1, while auth
                // denied, send failed and unsupported give 3 with a fixed message; any other
                // errCode reports nothing.
                if (BaseResp.ErrCode.ERR_USER_CANCEL == baseResp.errCode) {
                    callback.onResult(2, null, null);
                } else if (BaseResp.ErrCode.ERR_AUTH_DENIED == baseResp.errCode) {
                    callback.onResult(3, "-1", "授权失败");
                } else if (BaseResp.ErrCode.ERR_SENT_FAILED == baseResp.errCode) {
                    callback.onResult(3, "-1", "发送失败");
                } else if (BaseResp.ErrCode.ERR_UNSUPPORT == baseResp.errCode) {
                    callback.onResult(3, "-1", "不支持此操作");
                } else if (BaseResp.ErrCode.ERR_OK == baseResp.errCode) {
                    callback.onResult(1, null, null);
                }
            } else {
                // A null response is reported as a failure rather than ignored.
                callback.onResult(3, "-1", "未知错误");
            }
            // The callback is dropped after one WeChat response, whether or not a result was sent,
            // so any later result from this object, through any handler, reaches no callback.
            callback = null;
        }
    }

    public interface SharerCallback {
        // code: 1 success, 2 cancelled, 3 failed
        void onResult(int code, String errCode, String errMsg);
    }
}
