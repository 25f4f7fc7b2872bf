package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.VelteFenDetector;
import com.qihoo.gamecenter.sdk.qrpay.QRPayLauncher;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * In a cloud-play environment a payment is paid by QR code; where the plug-in works it takes the
 * payment (its QR pay), instead of the SDK's own screen.
 */
public class InvokeInterceptor {

    public static boolean shouldIntercept(Context context, Intent intent, IDispatcherCallback callback) {
        int code = intent.getIntExtra("function_code", -1);
        if (code != 1025 && code != 1035 && code != 1036) {
            return false;
        }
        ApkPluggingManager manager = ApkPluggingManager.getInstance();
        return manager.isPluginCanWork()
                && VelteFenDetector.isVelteFenEnvironment(manager.getHaiMaYunFileName(), true);
    }

    public static void intercept(Context context, Intent intent, IDispatcherCallback callback) {
        ApkPluggingManager.getInstance().doCpExcute_ErWeiMaPay(context, intent, callback);
    }

    /** The SDK ends: a QR payment still waiting for its result stops asking. */
    public static void release(Context context) {
        QRPayLauncher.reset();
    }
}
