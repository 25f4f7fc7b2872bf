package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.support.share3rd.WeiboSharer;

/**
 * Weibo's answer to a share (function code 2071): the intent goes to the Weibo channel of the
 * running share, which tells its caller; this screen then closes.
 */
public class SinaWeiboAction implements ActivityLoader.ControlCallback {

    @Override
    public void run(ActivityHost host, Intent intent) {
        WeiboSharer sharer = WeiboSharer.getExistingInstance();
        if (sharer != null) {
            sharer.handleResult(intent);
        }
        ((Activity) host).finish();
    }
}
