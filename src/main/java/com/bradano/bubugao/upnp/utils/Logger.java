/*
 * Thin wrappers over android.util.Log: d logs at debug level and test logs at info level.
 */
package com.bradano.bubugao.upnp.utils;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** 调试投屏流程的日志 */
    public static void test(String tag, String msg) {
        Log.i(tag, msg);
    }
}
