/*
 * Shares to Weibo through a WbShareHandler that init creates and registers, and keeps one instance
 * in a static field. share sends a text message with the title, the summary and the URL as action
 * URL. shareImage downloads the picture and sends the returned bitmap as an image message, and
 * both methods ignore toFriend. Results come back only when handleResult is given the returning
 * Intent, which routes them to the onWbShare handlers in BaseSharer.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboSharer extends BaseSharer {

    private static WeiboSharer instance = null;

    private WbShareHandler shareHandler;

    private WeiboSharer(Context context, String appId, SharerCallback sharerCallback) {
        super(context, appId, sharerCallback);
    }

    /**
     * Later calls return the existing instance and ignore their arguments until release clears it.
     */
    public static WeiboSharer getInstance(Context context, String appId, SharerCallback sharerCallback) {
        if (instance == null) {
            instance = new WeiboSharer(context, appId, sharerCallback);
        }
        return instance;
    }

    public static WeiboSharer getExistingInstance() {
        return instance;
    }

    /**
     * Passes this sharer as the WbShareCallback; it needs init to have run and throws a
     * NullPointerException after release nulls the handler.
     */
    public void handleResult(Intent intent) {
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void share(String url, String title, String summary, String imageUrl, boolean toFriend) {
        try {
            DebugLog.logMessage("start weibo url share");
            WeiboMultiMessage message = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = summary;
            textObject.title = title;
            textObject.actionUrl = url;
            message.textObject = textObject;
            // No result is reported here; success, cancel or failure arrive later through
            // handleResult.
            shareHandler.shareMessage(message, false);
        } catch (Throwable e) {
            DebugLog.log("jw", "share err:" + Log.getStackTraceString(e));
            if (callback != null) {
                callback.onResult(3, "-1", "未知错误");
            }
        }
    }

    @Override
    public void shareImage(String imageUrl, boolean toFriend) {
        try {
            DebugLog.logMessage("start weibo img share");
            imageDownloader.request("", imageUrl)
                .setCallback(new ImageDownloader.DownloadCallback() {
                    @Override
                    public void onLoaded(Bitmap original, Bitmap local, String imageUrl, String localPath) {
                        // Only the downloaded bitmap is used, not the file path; when it is null
                        // the share fails with code 3 and nothing is sent.
                        if (local == null) {
                            if (callback != null) {
                                callback.onResult(3, "-1", "获取图片失败");
                            }
                            return;
                        }
                        WeiboMultiMessage message = new WeiboMultiMessage();
                        ImageObject imageObject = new ImageObject();
                        imageObject.setImageObject(local);
                        message.imageObject = imageObject;
                        shareHandler.shareMessage(message, false);
                    }
                })
                .load();
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(3, "-1", "未知错误");
            }
        }
    }

    @Override
    public void init() {
        // The context must be an Activity; the cast throws otherwise, which aborts the base
        // constructor.
        shareHandler = new WbShareHandler((Activity)context);
        shareHandler.registerApp();
    }

    @Override
    public void release() {
        // After release, getInstance creates a new handler, while old references keep a null one.
        shareHandler = null;
        instance = null;
    }
}
