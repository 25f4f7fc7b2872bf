package com.tencent.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's entry (the QQ SDK is not served by a registry). It tells
 * whether the QQ client is installed; a share is handed to the QQ client as a plain text share
 * (title, summary, address), and fails when QQ is missing. No QQ result comes back to it.
 */
public class c {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private c(String appId) {
        this.appId = appId;
    }

    /** The instance for the app id. */
    public static c d(String appId, Context context) {
        return new c(appId);
    }

    /** A result for a QQ request: the stand-in has none to deliver. */
    public static boolean b(int requestCode, int resultCode, Intent data, b listener) {
        return false;
    }

    public static void b(Intent data, b listener) {
    }

    /** Whether the QQ client is installed. */
    public boolean aR(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Share to a QQ friend. */
    public int a(Activity activity, Bundle params, b listener) {
        return share(activity, params, listener);
    }

    /** Share an image to QQ zone. */
    public int d(Activity activity, Bundle params, b listener) {
        return share(activity, params, listener);
    }

    /** Share to QQ zone. */
    public int e(Activity activity, Bundle params, b listener) {
        return share(activity, params, listener);
    }

    private int share(Activity activity, Bundle params, b listener) {
        if (!aR(activity)) {
            listener.onError(new d(-1, "QQ is not installed", appId));
            return -1;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                .putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " "
                        + params.getString("targetUrl", ""));
        activity.startActivity(send);
        listener.onComplete(null);
        return 0;
    }
}
