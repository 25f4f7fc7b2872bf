package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat channel, through the WeChat open SDK: to a friend (toFriend) or to the moments. A
 * request WeChat does not take (no client) fails at once; WeChat's answer comes to onResp.
 */
public class WeixinSharer extends BaseSharer {

    private static WeixinSharer instance = null;

    private IWXAPI api;

    private WeixinSharer(Context context, String appId, SharerCallback sharerCallback) {
        super(context, appId, sharerCallback);
    }

    /**
     * Lazy singleton: later calls ignore the passed context, appId and callback until release().
     */
    public static WeixinSharer getInstance(Context context, String appId, SharerCallback sharerCallback) {
        if (instance == null) {
            instance = new WeixinSharer(context, appId, sharerCallback);
        }
        return instance;
    }

    @Override
    public void share(String url, String title, String summary, String imageUrl, boolean toFriend) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = summary;
        send(message, toFriend);
    }

    @Override
    public void shareImage(String imageUrl, final boolean toFriend) {
        imageDownloader.request("", imageUrl)
            .setCallback(new ImageDownloader.DownloadCallback() {
                @Override
                public void onLoaded(Bitmap original, Bitmap local, String imageUrl, String localPath) {
                    if (local == null) {
                        if (callback != null) {
                            callback.onResult(3, "-1", "获取图片失败");
                        }
                        return;
                    }
                    send(new WXMediaMessage(new WXImageObject(local)), toFriend);
                }
            })
            .load();
    }

    private void send(WXMediaMessage message, boolean toFriend) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if ((api == null || !api.sendReq(req)) && callback != null) {
            callback.onResult(3, "-1", "未安装微信");
        }
    }

    @Override
    public void init() {
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    @Override
    public void release() {
        // Clears the static reference too, so the next getInstance registers the app again.
        api = null;
        instance = null;
    }
}
