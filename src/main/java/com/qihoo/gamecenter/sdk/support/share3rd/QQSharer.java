/*
 * Shares links and images through the Tencent API object that init creates, and keeps one instance
 * in a static field. Each share first calls aR and fails with code 3 when it returns false. Link
 * shares build a Bundle and send it straight away, while image shares download the picture first
 * and send its local file path. The sharer is passed as the listener, so results arrive in the
 * BaseSharer handlers; onActivityResult lets outside code pass activity results back to the API.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class QQSharer extends BaseSharer {

    private static QQSharer instance = null;

    /**
     * Set by init from appId and context, and null after release.
     */
    protected com.tencent.b.c tencentApi;
    private QQSharer(Context context, String appId, SharerCallback sharerCallback) {
        super(context, appId, sharerCallback);
    }

    /**
     * Later calls return the existing instance and ignore their arguments until release clears it.
     */
    public static QQSharer getInstance(Context context, String appId, SharerCallback sharerCallback) {
        if (instance == null) {
            instance = new QQSharer(context, appId, sharerCallback);
        }
        return instance;
    }

    /**
     * Returns null when no instance was created or after release.
     */
    public static QQSharer getExistingInstance() {
        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing after release. Otherwise every result goes to the static three-argument b
        // with this sharer, and for request 10100 with one of the three listed result codes the
        // intent also goes to the two-argument b.
        if (instance != null) {
            com.tencent.b.c.b(requestCode, resultCode, data, this);
            // QQ SDK request and result codes
            if (requestCode == 10100) {
                if (resultCode == 10103 ||
                        resultCode == 10104 ||
                        resultCode == 11103) {
                    com.tencent.b.c.b(data, getExistingInstance());
                }
            }
        }
    }

    @Override
    public void share(String url, String title, String summary, String imageUrl, boolean toFriend) {
        // When aR is false the share stops here with code 3, before any Bundle is built.
        if (!tencentApi.aR(context)) {
            if (callback != null) {
                callback.onResult(3, "-1", "未安装QQ");
            }
            return;
        }
        try {
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", url);
            // Both branches use req_type 1; toFriend sends imageUrl as one string through a,
            // otherwise e gets it as a one-item list.
            if (toFriend) {
                params.putInt("req_type", 1);
                params.putString("imageUrl", imageUrl);
                tencentApi.a((Activity) context, params, this);
            } else {
                params.putInt("req_type", 1);
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(imageUrl);
                params.putStringArrayList("imageUrl", imageUrls);
                tencentApi.e((Activity) context, params, this);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(3, "-1", "未知错误");
            }
        }
    }

    @Override
    public void shareImage(String imageUrl, boolean toFriend) {
        // The same aR check as in share, made before any download starts.
        if (!tencentApi.aR(context)) {
            if (callback != null) {
                callback.onResult(3, "-1", "未安装QQ");
            }
            return;
        }
        try {
            imageDownloader.request("", imageUrl)
                .setCallback(new ImageDownloader.DownloadCallback() {
                    @Override
                    public void onLoaded(Bitmap original, Bitmap local, String imageUrl, String localPath) {
                        // The download counts only if a local path came back and that file exists;
                        // otherwise code 3 is reported.
                        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                            Bundle params = new Bundle();
                            // toFriend sends the file path through a with req_type 5; otherwise d
                            // gets req_type 3 and the path in a one-item list.
                            if (toFriend) {
                                params.putInt("req_type", 5);
                                params.putString("imageLocalUrl", localPath);
                                tencentApi.a((Activity) context, params, QQSharer.this);
                            } else {
                                params.putInt("req_type", 3);
                                ArrayList<String> imageUrls = new ArrayList<String>();
                                imageUrls.add(localPath);
                                params.putStringArrayList("imageUrl", imageUrls);
                                tencentApi.d((Activity) context, params, QQSharer.this);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(3, "-1", "下载图片失败");
                            }
                        }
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
        tencentApi = com.tencent.b.c.d(appId, context);
    }

    @Override
    public void release() {
        tencentApi = null;
        // After release, getInstance builds a new sharer and reruns init, while old references
        // keep a null API.
        instance = null;
    }
}
