/*
 * Keeps four process-wide string values in static fields that every caller shares. Each value
 * stays null until its setter first runs. A setter writes its field only when the new value
 * differs from the stored one. It also logs a debug line with the old and new values when it does.
 */
package com.brirevan.bigdata.report.cache;

import com.brirevan.bigdata.common.utils.LogUtils;

import java.util.Objects;

public class CacheInfo {

                private static final String TAG = "CacheInfo";

    private static String osVer;

    private static String userId;

    private static String mId;

    private static String imei;

    public static String getOsVer() {
        return osVer;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getImei() {
        return imei;
    }

    public static String getmId() {
        return mId;
    }

    public static void setOsVer(String osVer) {
        // Objects.equals treats two nulls as equal and needs no null check, so clearing a set
        // value to null still counts as a change.
        if(!Objects.equals(CacheInfo.osVer, osVer)){
                            LogUtils.d(TAG, "CacheInfo.osVer = " + CacheInfo.osVer + " , new = " + osVer);
            CacheInfo.osVer = osVer;
        }

    }

    public static void setUserId(String userId) {
        // Calling again with the same value changes nothing and logs nothing.
        if(!Objects.equals(CacheInfo.userId, userId)){
                            LogUtils.d(TAG, "CacheInfo.userId = " + CacheInfo.userId + " , new = " + userId);
            CacheInfo.userId = userId;
        }
    }

    public static void setImei(String imei) {
        if(!Objects.equals(CacheInfo.imei, imei)){
                            LogUtils.d(TAG, "CacheInfo.imei = " + CacheInfo.imei + " , new = " + imei);
            CacheInfo.imei = imei;
        }
    }

    public static void setmId(String mId) {
        if(!Objects.equals(CacheInfo.mId, mId)){
                            LogUtils.d(TAG, "CacheInfo.mId = " + CacheInfo.mId + " , new = " + mId);
            CacheInfo.mId = mId;
        }
    }
}
