package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.upload.UploadManager;

/**
 * Keeps the app's uncaught exceptions as error records, then hands them on to the handler that
 * was there before.
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {

    private static final ErrorHandler instance = new ErrorHandler();

    private Context context;

    private Thread.UncaughtExceptionHandler previous;

    public static ErrorHandler getInstance() {
        return instance;
    }

    public synchronized void register(Context context) {
        this.context = context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Kept at once: the process is about to end.
            UploadManager.saveError(context, SessionTracker.getUserId(context), JsonBuilder.buildError(SdkUtil.getStackTraceString(ex), context, null), true);
        } catch (Throwable tr) {
            SdkUtil.logException("ErrorHandler", "", tr);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
