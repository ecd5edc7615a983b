/*
 * Holds the settings a host app fills in before behavior collection starts. deviceType defaults to
 * phone, and the filter config starts as a new instance.
 */
package com.brirevan.bigdata.collector.config;

import android.app.Application;

/**
 * 行为收集配置
 */
public class BehaviorConfig {
    public Application application;
    //宿主应用标识（包名），行为记录的packageName
    public String hostAppId;
    public String deviceType = "phone";
    //是否统计Activity停留时长
    public boolean activityDurationTrack;
    public boolean debugMode;
    //是否收集崩溃日志
    public boolean enableCrash;
    public String appId;
    public String channel;
    //不收集的功能点
    public CollectFilterConfig collectFilterConfig = new CollectFilterConfig();
}
