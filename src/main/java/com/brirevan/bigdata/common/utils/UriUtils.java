/*
 * Builds the content URIs for the behaviour provider. A null action gives the record URI, and any
 * other value is appended as one more path segment; for example "report_data" gives the record
 * path followed by "/report_data".
 */
package com.brirevan.bigdata.common.utils;

import android.net.Uri;

/**
 * 用户行为ContentProvider的地址，authority与AndroidManifest中的声明一致
 */
public class UriUtils {
    private static final String AUTHORITY = "com.brirevan.bigdata.userbehavior";

    public static String getAuthority() {
        return AUTHORITY;
    }

    /**
     * @param action 为空时是行为记录的地址，否则是通知provider的动作(app_launch、app_exit、real_time、query_data、report_data)
     */
    public static Uri getUri(String action) {
        String path = "content://" + AUTHORITY + "/userbehavior";
        return Uri.parse(action == null ? path : path + "/" + action);
    }
}
