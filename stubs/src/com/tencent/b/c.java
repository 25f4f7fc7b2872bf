package com.tencent.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's entry (not served by any registry): shares go to the QQ client
 * as a send intent started for a result (request 10103 to a friend, 10104 to QQ zone), a login
 * as an authorise intent (11101, answered with "openid" and "access_token"); the
 * client's answer is read back: RESULT_OK shared, RESULT_CANCELED cancelled, else an error with
 * the answer's "key_error_code" and "key_error_msg".
 */
public class c {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private c(String appId) {
        this.appId = appId;
    }

    /** The entry for a game's QQ app id. */
    public static c d(String appId, Context context) {
        return new c(appId);
    }

    /** Whether the QQ client is installed. */
    public boolean aR(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Shares to a QQ friend. */
    public void a(Activity activity, Bundle params, b listener) {
        send(activity, params, 10103);
    }

    /** Shares to QQ zone. */
    public void e(Activity activity, Bundle params, b listener) {
        send(activity, params, 10104);
    }

    /** Publishes local pictures to QQ zone. */
    public void d(Activity activity, Bundle params, b listener) {
        send(activity, params, 10104);
    }

    /** Asks the QQ client to authorise the app for the scope (request 11101). */
    public void login(Activity activity, String scope, b listener) {
        Intent intent = new Intent("com.tencent.mobileqq.AUTHORIZE");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("appid", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, 11101);
    }

    private void send(Activity activity, Bundle params, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra("appid", appId);
        intent.putExtras(params);
        String link = params.getString("targetUrl");
        String text = params.getString("summary");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + (link == null ? "" : " " + link));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Hands an Activity result of a share or login to the listener; false when it is not one. */
    public static boolean b(int requestCode, int resultCode, Intent data, b listener) {
        if (requestCode != 10103 && requestCode != 10104 && requestCode != 11101) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            b(data, listener);
        }
        return true;
    }

    /** Reads the client's answer. */
    public static void b(Intent data, b listener) {
        if (listener == null) {
            return;
        }
        int code = data == null ? -1 : data.getIntExtra("key_error_code", -1);
        if (code == 0) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onError(new d(code, data == null ? null : data.getStringExtra("key_error_msg")));
        }
    }
}
