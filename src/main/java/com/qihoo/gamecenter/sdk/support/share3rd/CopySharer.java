/*
 * Shares by copying text to the system clipboard: share copies the URL and shareImage copies the
 * image URL, and each reports success at once and shows a toast. Title, summary and toFriend are
 * ignored, and one instance is kept in a static field until release clears it.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ToastUtils;

public class CopySharer extends BaseSharer {

    private static CopySharer instance = null;

    private ClipboardManager clipboardManager;
    public CopySharer(Context context, String appId, SharerCallback sharerCallback) {
        super(context, appId, sharerCallback);
        init();
    }

    /**
     * Once an instance exists, later calls return it and ignore their arguments, including a
     * different callback.
     */
    public static CopySharer getInstance(Context context, String appId, SharerCallback sharerCallback) {
        if (instance == null) {
            instance = new CopySharer(context, appId, sharerCallback);
        }
        return instance;
    }

    @Override
    public void share(String url, String title, String summary, String imageUrl, boolean toFriend) {
        // The label is empty; only the URL text goes to the clipboard, replacing whatever was
        // there.
        ClipData clipData = ClipData.newPlainText("", url);
        clipboardManager.setPrimaryClip(clipData);
        if (callback != null) {
            callback.onResult(1, "", "");
        }
        ToastUtils.show(context, "复制成功");
    }

    @Override
    public void shareImage(String imageUrl, boolean toFriend) {
        ClipData clipData = ClipData.newPlainText("", imageUrl);
        clipboardManager.setPrimaryClip(clipData);
        if (callback != null) {
            callback.onResult(1, "", "");
        }
        ToastUtils.show(context, "复制成功");
    }

    @Override
    public void init() {
        clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void release() {
        // Only the static reference is cleared, so the next getInstance builds a new sharer with a
        // fresh clipboard lookup.
        instance = null;
    }
}
