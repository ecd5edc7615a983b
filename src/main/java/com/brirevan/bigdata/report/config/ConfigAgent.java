/*
 * Keeps a single static ReportConfig shared by all callers, created with defaults on first read
 * and replaced only by non-null values.
 */
package com.brirevan.bigdata.report.config;

import com.brirevan.bigdata.common.utils.LogUtils;

/**
 * 上报配置代理
 */
public class ConfigAgent {
    private static final String TAG = "ConfigAgent";
    private static ReportConfig mConfig = null;

    public static ReportConfig getReportConfig() {
        if (mConfig == null) {
            //当ReportConfig为null的处理方式
            mConfig = new ReportConfig();
        }
        return mConfig;
    }

    public static void setReportConfig(ReportConfig config) {
        // A null config is logged and ignored, keeping the previous one.
        if (config == null) {
            LogUtils.e(TAG, "02010605");
            return;
        }
        mConfig = config;
    }

    private ConfigAgent() {

    }
}
