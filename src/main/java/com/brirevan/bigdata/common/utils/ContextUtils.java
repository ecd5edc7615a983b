/*
 * Keeps one static Application for the module. getContext returns null until init runs, which
 * isEmpty reports, and a later init replaces the stored value.
 */
package com.brirevan.bigdata.common.utils;

import android.app.Application;

/**
 * 保存行为收集初始化时传入的Application
 */
public class ContextUtils {
    private static Application sContext;

    private ContextUtils() {
    }

    public static void init(Application context) {
        sContext = context;
    }

    public static Application getContext() {
        return sContext;
    }

    public static boolean isEmpty() {
        return sContext == null;
    }
}
