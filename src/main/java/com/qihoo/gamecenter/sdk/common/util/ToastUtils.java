package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread; a gravity of 0 keeps the toast's own place.
 */
public class ToastUtils {

    public static void show(final Context context, final String text, final int duration,
            final int gravity) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, duration);
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void show(Context context, String text, int gravity) {
        show(context, text, Toast.LENGTH_SHORT, gravity);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, String text, int gravity) {
        show(context, text, gravity);
    }

    public static void showToastAt(Context context, String text, int gravity) {
        show(context, text, gravity);
    }

    public static void showToastAt(Context context, String text, int duration, int gravity) {
        show(context, text, duration, gravity);
    }

    public static void showAtGravity(Context context, String text, int gravity) {
        show(context, text, gravity);
    }

    public static void showAtGravity(Context context, String text, int duration, int gravity) {
        show(context, text, duration, gravity);
    }

    public static void showAt(Context context, String text, int duration, int gravity) {
        show(context, text, duration, gravity);
    }

    public static void showWithDuration(Context context, String text, int duration) {
        show(context, text, duration, 0);
    }

    public static void showWithGravity(Context context, String text, int gravity) {
        show(context, text, gravity);
    }

    public static void showWithGravity(Context context, String text, int duration, int gravity) {
        show(context, text, duration, gravity);
    }
}
