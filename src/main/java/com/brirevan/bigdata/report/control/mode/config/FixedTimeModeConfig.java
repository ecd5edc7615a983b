/*
 * Reports mode type 0 with its hour, minute and second as a three-element array of boxed ints, in
 * that order. All three default to 0 until set.
 */
package com.brirevan.bigdata.report.control.mode.config;

import com.brirevan.bigdata.report.control.interfaces.IReportModeConfig;

/**
 * 定时上报配置：每天的上报时间
 */
public class FixedTimeModeConfig implements IReportModeConfig {
    private int hour;
    private int minute;
    private int second;

    @Override
    public Object[] getConfig() {
        return new Object[]{hour, minute, second};
    }

    @Override
    public int modeType() {
        return 0;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
