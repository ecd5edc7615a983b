/*
 * Report mode contract: initMode takes an IReportModeConfig, openMode sets the flag isModeOpen
 * reads, doReport triggers an upload, and modeType identifies the mode.
 */
package com.brirevan.bigdata.report.control.interfaces;

import android.content.Context;

import com.brirevan.bigdata.report.analysis.interfaces.ISort;

/**
 * 上报模式接口
 * 上报描述器所需方法接口
 */
public interface IReportMode {
    void doReport(Context context, ISort isort, int reportPolicy, int reportFlag);

    void initMode(Context context, IReportModeConfig config);

    boolean isModeOpen();

    void openMode(boolean isOpen);

    int modeType();
}
