package com.umeng.sdk.impl;

import android.util.Log;

public class Logger {
    private static boolean sEnable = false;

    private static boolean isLoggable(int priority) {
        if (sEnable) {
            return true;
        }
        return Log.isLoggable("dfsdk", priority);
    }

    public static void debug() {
        if (!isLoggable(Log.DEBUG)) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        assert (stackTraceElements.length >= 4);
        Log.d("dfsdk", " at " + stackTraceElements[3].toString());
    }

    public static void debug(String message) {
        if (!isLoggable(Log.DEBUG)) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        assert (stackTraceElements.length >= 4);
        Log.d("dfsdk", message + " at " + stackTraceElements[3].toString());
    }

    private Logger() {
    }

    public static void error(String msg) {
        if (!isLoggable(Log.ERROR)) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        assert (stackTraceElements.length >= 4);
        Log.e("dfsdk", msg + " at " + stackTraceElements[3].toString());
    }

    public static void error(String msg, String err) {
        if (!isLoggable(Log.ERROR)) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        assert (stackTraceElements.length >= 4);
        Log.e("dfsdk", msg + " " + err + " at " + stackTraceElements[3].toString());
    }

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }
}
