package com.qihoo.sdk.report.cache;

import android.content.Context;

import com.qihoo.sdk.report.common.SdkUtil;
import com.qihoo.sdk.report.upload.UploadManager;

/**
 * Sends the records kept from earlier runs or failed uploads when the network allows.
 */
public class LocalCacheManager {

    public static void trigger(Context context) {
        if (!UploadManager.isCacheEmpty(context) && SdkUtil.canUpload(context)) {
            SdkUtil.uploadData(context, false);
        }
    }
}
