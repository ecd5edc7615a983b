/*
 * Forwards behaviour records and action requests from the collector to the behaviour
 * ContentProvider through the ContentResolver of the stored context, using one shared instance.
 * Each call first checks ContextUtils, and when no context is set it logs and returns without
 * effect. Records are sent to the base URI with insert, while an action travels as an extra path
 * segment on a getType call whose result is ignored.
 */
package com.brirevan.bigdata.collector;

import android.content.ContentValues;

import com.brirevan.bigdata.common.utils.ContextUtils;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.common.utils.UriUtils;

/**
 * 与存放行为数据的ContentProvider通信
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";
    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    private ShareHelper() {
    }

    /**
     * 写入一条行为记录
     */
    public void insert(ContentValues values) {
        if (ContextUtils.isEmpty()) {
            LogUtils.e(TAG, "上下文为空");
            return;
        }
        // A null action gives the base record URI from UriUtils.
        ContextUtils.getContext().getContentResolver().insert(UriUtils.getUri(null), values);
    }

    /**
     * 通知provider执行动作
     */
    public void sendAction(String action) {
        if (ContextUtils.isEmpty()) {
            LogUtils.e(TAG, "上下文为空");
            return;
        }
        // getType only carries the action to the provider in the URI path; the MIME type it
        // returns is discarded.
        ContextUtils.getContext().getContentResolver().getType(UriUtils.getUri(action));
    }

    /**
     * 打印数据库中的记录
     */
    public void queryData(String pkgName) {
        LogUtils.i(TAG, "queryData:" + pkgName);
        // pkgName is only logged; the action sent to the provider does not include it.
        sendAction("query_data");
    }

    /**
     * 按数据库中的记录进行一次上报
     */
    public void reportData(String pkgName) {
        LogUtils.i(TAG, "reportData:" + pkgName);
        sendAction("report_data");
    }
}
