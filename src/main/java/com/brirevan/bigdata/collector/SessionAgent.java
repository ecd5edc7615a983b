/*
 * Keeps one process-wide session id for behavior collection, built lazily on first read and
 * dropped by clean() so that the next read builds a new one.
 */
package com.brirevan.bigdata.collector;

import android.text.TextUtils;

import com.brirevan.bigdata.common.constants.Constants;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.common.utils.SystemUtils;

public class SessionAgent {

    //sessionId
    private static String mSessionId;


    private SessionAgent(){

    }

    /**
     * 清除sessionId(下次使用时会刷新sessionId)
     */
    public static void clean() {
        if (Constants.isDebug) {
            LogUtils.i("life", "清除sessionId");
        }
        mSessionId = null;
    }

    /**
     * 获取sessionId
     * @return sessionId 获取行为收集的sessionid
     */
    public static String getSessionId() {
        // A null or empty id both trigger a refresh, so after clean() the next call returns a new
        // id rather than null.
        if (TextUtils.isEmpty(mSessionId)) {
            refreshSessionId();
        }
        return mSessionId;
    }

    /**
     * 刷新sessionId
     */
    public static void refreshSessionId(){
        if (Constants.isDebug) {
            LogUtils.v("refresh session Id");
        }
        // The id is the current millisecond timestamp, an underscore, then the string from
        // SystemUtils.getUUID().
        mSessionId = System.currentTimeMillis() + "_" + SystemUtils.getUUID();
    }
}
