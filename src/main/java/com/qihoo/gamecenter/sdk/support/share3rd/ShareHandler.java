package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.support.share3rd.logic.ShareController;

/**
 * A share with no screen of its own (function code 2070): the channel in "share_type" shares from
 * the caller's Activity; the answer is as ShareAction's.
 */
public class ShareHandler implements ActivityLoader.PluginResult {

    @Override
    public void execute(Context context, Intent intent, final IDispatcherCallback callback) {
        final ShareController controller = new ShareController(context);
        controller.setShareIntent(intent);
        ShareAction.putMethod(intent);
        controller.startShare(ShareAction.keyFor(context, intent.getStringExtra("share_type")),
                new BaseSharer.SharerCallback() {
                    @Override
                    public void onResult(int code, String errCode, String errMsg) {
                        controller.reportShareResult(String.valueOf(code), errMsg);
                        if (callback != null) {
                            callback.onFinished(ShareAction.result(code, controller.getShareType(), errMsg));
                        }
                    }
                });
    }
}
