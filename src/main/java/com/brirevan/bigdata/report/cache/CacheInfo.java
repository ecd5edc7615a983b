package com.brirevan.bigdata.report.cache;

import d.d.b.a_2;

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

    public static void setOsVer(String dId) {
        if(!Objects.equals(CacheInfo.osVer, dId)){
                            a_2.a(TAG, "CacheInfo.osVer = " + CacheInfo.osVer + " , new = " + dId);
            CacheInfo.osVer = dId;
        }

    }

    public static void setUserId(String userId) {
        if(!Objects.equals(CacheInfo.userId, userId)){
                            a_2.a(TAG, "CacheInfo.userId = " + CacheInfo.userId + " , new = " + userId);
            CacheInfo.userId = userId;
        }
    }

    public static void setImei(String imei) {
        if(!Objects.equals(CacheInfo.imei, imei)){
                            a_2.a(TAG, "CacheInfo.imei = " + CacheInfo.imei + " , new = " + imei);
            CacheInfo.imei = imei;
        }
    }

    public static void setmId(String mId) {
        if(!Objects.equals(CacheInfo.mId, mId)){
                            a_2.a(TAG, "CacheInfo.mId = " + CacheInfo.mId + " , new = " + mId);
            CacheInfo.mId = mId;
        }
    }
}
