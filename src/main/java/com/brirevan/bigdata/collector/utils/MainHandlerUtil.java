/*
 * Queues runnables on a handler bound to the main looper, so they run later on the main thread,
 * even when posted from it.
 */
package com.brirevan.bigdata.collector.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandlerUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行
     */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
