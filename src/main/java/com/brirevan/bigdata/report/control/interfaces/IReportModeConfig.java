/*
 * Supplies a mode type and the raw config values handed to initMode.
 */
package com.brirevan.bigdata.report.control.interfaces;

/**
 * 上报模式配置接口,用于初始化上报描述器
 */
public interface IReportModeConfig {
    int modeType();
    Object[] getConfig();
}
