package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app store app on its start page, telling it where it was opened from.
 */
public class AppStoreUtil {

    public static boolean openAppStore(Context context, String storePackage, int from) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(storePackage);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_out_side_start_type", from);
        intent.putExtra("from_out_side", context.getPackageName());
        context.startActivity(intent);
        return true;
    }
}
