package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK 4.x (not served by any registry): hands a post to the Weibo client
 * as a plain send intent (it throws when no client is installed), and reads how the share ended
 * from the intent the client answers with ("_weibo_resp_errcode": 0 shared, 1 cancelled, else
 * failed).
 */
public class WbShareHandler {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String RESP_ERRCODE = "_weibo_resp_errcode";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        if (message.textObject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, message.textObject.title);
            intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text + " " + message.textObject.actionUrl);
        }
        if (message.imageObject != null && message.imageObject.bitmap != null) {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    message.imageObject.bitmap, "weibo", null);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(uri));
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        int code = intent == null ? -1 : intent.getIntExtra(RESP_ERRCODE, -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
