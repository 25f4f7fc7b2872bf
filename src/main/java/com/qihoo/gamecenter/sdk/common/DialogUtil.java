package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * The steps of the login screens as the debug build shows them: each step is written to the
 * trace log (as an error when failed) and, when asked, shown in a dialog. With debugOnly the step
 * is kept out of a release build. The other names are the same call.
 */
public class DialogUtil {

    public static void showDialog(Activity activity, String title, boolean failed, String content,
            boolean showAlert, boolean writeLog, boolean debugOnly) {
        if (debugOnly && !TraceLogger.DEBUG) {
            return;
        }
        if (writeLog) {
            if (failed) {
                TraceLogger.error("DialogUtil", title + " " + content);
            } else {
                TraceLogger.debug("DialogUtil", title + " " + content);
            }
        }
        if (showAlert && activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle(title)
                    .setMessage(TextUtils.isEmpty(content) ? title : content)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public static void showTip(Activity activity, String title, boolean failed, String content,
            boolean showAlert, boolean writeLog, boolean debugOnly) {
        showDialog(activity, title, failed, content, showAlert, writeLog, debugOnly);
    }

    public static void showStep(Activity activity, String title, boolean failed, String content,
            boolean showAlert, boolean writeLog, boolean debugOnly) {
        showDialog(activity, title, failed, content, showAlert, writeLog, debugOnly);
    }

    public static void record(Activity activity, String title, boolean failed, String content,
            boolean showAlert, boolean writeLog, boolean debugOnly) {
        showDialog(activity, title, failed, content, showAlert, writeLog, debugOnly);
    }

    public static void logEvent(Activity activity, String title, boolean failed, String content,
            boolean showAlert, boolean writeLog, boolean debugOnly) {
        showDialog(activity, title, failed, content, showAlert, writeLog, debugOnly);
    }
}
