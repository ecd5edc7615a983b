/*
 * Periodic report mode: initMode reads the first config value as a long, keeps it in modeValue and
 * hands it to ReportCondition.setReportPeriodicity. Once opened, doReport starts
 * ReportIntentService with reportMode 1, equal to modeType. The stored period is not read by
 * doReport itself.
 */
package com.brirevan.bigdata.report.control.mode;

import android.content.Context;
import android.content.Intent;

import com.brirevan.bigdata.common.constants.Constants;
import com.brirevan.bigdata.common.utils.ContextUtils;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.report.analysis.interfaces.ISort;
import com.brirevan.bigdata.report.control.interfaces.IReportMode;
import com.brirevan.bigdata.report.control.interfaces.IReportModeConfig;
import com.brirevan.bigdata.report.upload.ReportIntentService;
import com.brirevan.bigdata.report.util.CustomUtil;
import com.brirevan.bigdata.report.util.ReportCondition;

/**
 * 周期性上报处理模式
 */
public class PeriodicityMode implements IReportMode {
    private static final String TAG = PeriodicityMode.class.getName();
    private long modeValue;
    private boolean mIsOpen = false;

    /**
     * Parses via the string form, so null gives 0, and any value that does not parse as a long,
     * such as "5.5" or "abc", also gives 0 instead of throwing.
     */
    private long getLong(Object o) {
        try {
            return Long.parseLong(o == null ? "0" : "" + o);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * modeValue is set before saveConfig so the saved periodicity is the newly parsed value.
     */
    private void init(long value) {
        modeValue = value;
        saveConfig();
    }

    private void saveConfig() {
        ReportCondition.setReportPeriodicity(modeValue);
    }

    @Override
    public void doReport(Context context, ISort isort, int reportPolicy, int reportFlag) {
        if (CustomUtil.judgeParamsNull(context, mIsOpen, "PeriodicityMode", modeType(), reportPolicy)) {
            return;
        }
        LogUtils.d("bigdata start report service");
        Intent intent = new Intent(ContextUtils.getContext(), ReportIntentService.class);
        intent.putExtra("reportMode", 1);
        ContextUtils.getContext().startService(intent);
    }


    @Override
    public void initMode(Context context, IReportModeConfig config) {
        if (Constants.isDebug) {
            LogUtils.v(TAG, "初始化周期性上报模式");
        }
        // Only element 0 of getConfig() is read; an empty array throws
        // ArrayIndexOutOfBoundsException and a null config throws NullPointerException.
        init(getLong(config.getConfig()[0]));
        if (Constants.isDebug){
            LogUtils.d(TAG, "当前上报模式切换为:周期性上报");
        }
    }

    @Override
    public boolean isModeOpen() {
        return mIsOpen;
    }

    @Override
    public void openMode(boolean isOpen) {
        mIsOpen = isOpen;
    }

    @Override
    public int modeType() {
        return 1;
    }
}
