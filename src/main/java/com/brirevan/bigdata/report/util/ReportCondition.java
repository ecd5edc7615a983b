/*
 * Keeps report settings in static fields: a mode type starting at 6, a period starting at one day
 * in seconds, and a fixed cap of 10 uploads per report task. The last successful report time is
 * read from the bigdata preferences under last_quantity_time, and is 0 when never saved.
 */
package com.brirevan.bigdata.report.util;

import com.brirevan.bigdata.common.utils.SharedPrefUtils;
import com.brirevan.bigdata.report.control.mode.config.PeriodicityModeConfig;

/**
 * 上报条件
 */
public class ReportCondition {
    //一次上报任务最多连续上传的次数
    private static final int MAX_UPLOAD_COUNT = 10;
    private static int reportModeType = 6;
    private static long reportPeriodicity = PeriodicityModeConfig.DEFAULT_PERIODICITY;

    public static int getReportModeType() {
        return reportModeType;
    }

    public static void setReportModeType(int modeType) {
        reportModeType = modeType;
    }

    public static int getMaxUploadCount() {
        return MAX_UPLOAD_COUNT;
    }

    /**
     * @return 最后一次成功上报的时间
     */
    public static long getLastReportPeriodTime() {
        // Needs ContextUtils to be initialized, since SharedPrefUtils gets its preferences through
        // it.
        return SharedPrefUtils.getInstance().getKeyLongValue("last_quantity_time", 0);
    }

    /**
     * @return 上报周期，单位秒
     */
    public static long getReportPeriodicity() {
        return reportPeriodicity;
    }

    public static void setReportPeriodicity(long periodicity) {
        reportPeriodicity = periodicity;
    }
}
