/*
 * Thin wrappers over android.util.Log. Each level has one form that logs under the shared tag and
 * one that takes the caller's tag, and the error level also accepts a Throwable and logs its whole
 * stack trace.
 */
package com.brirevan.bigdata.common.utils;

import android.util.Log;

/**
 * 日志工具：d 调试，w 警告，i 信息，v 详细，e 错误
 */
public class LogUtils {
    private static final String TAG = "bigdata";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(Throwable t) {
        // getStackTraceString turns the throwable and its causes into text, so the whole trace is
        // logged as a single message.
        Log.e(TAG, Log.getStackTraceString(t));
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
