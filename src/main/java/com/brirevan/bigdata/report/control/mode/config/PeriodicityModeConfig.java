/*
 * Reports mode type 1 with a one-element array that holds the period in seconds.
 */
package com.brirevan.bigdata.report.control.mode.config;

import com.brirevan.bigdata.report.control.interfaces.IReportModeConfig;

/**
 * 周期性上报配置，周期单位为秒
 */
public class PeriodicityModeConfig implements IReportModeConfig {
    /**
     * 24*60*60 = 86400 seconds, which is one day.
     */
    public static final long DEFAULT_PERIODICITY = 24 * 60 * 60;
    private long modeValue = DEFAULT_PERIODICITY;

    @Override
    public Object[] getConfig() {
        return new Object[]{modeValue};
    }

    @Override
    public int modeType() {
        return 1;
    }

    public void setModeValue(long modeValue) {
        this.modeValue = modeValue;
    }
}
