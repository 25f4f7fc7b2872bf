package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareHandler;

/**
 * A share to Weibo with no screen of its own (function code 519).
 */
public class SinaWeiboShare implements ActivityLoader.PluginResult {

    public SinaWeiboShare(Context context) {
    }

    @Override
    public void execute(Context context, Intent intent, IDispatcherCallback callback) {
        intent.putExtra("share_type", "share2_weibo");
        new ShareHandler().execute(context, intent, callback);
    }
}
