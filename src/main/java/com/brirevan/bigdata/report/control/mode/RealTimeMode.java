/*
 * Real-time report mode: when open, doReport starts ReportIntentService with reportMode 4, equal
 * to modeType. setIgnoreCurrentMode lets a single doReport call proceed as if open even while the
 * mode is closed.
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

/**
 * 即时上报模式
 */
public class RealTimeMode implements IReportMode {
    private static final String TAG = RealTimeMode.class.getName();
    private boolean mIsOpen = false;
    /**
     * One-shot override set by setIgnoreCurrentMode and cleared by every doReport call.
     */
    private boolean isIgnoreCurrentMode = false;

    @Override
    public void doReport(Context context, ISort isort, int reportPolicy, int reportFlag) {
        // 忽略当前模式时本次强制视为开启，且只生效一次
        boolean currentMode;
        if (isIgnoreCurrentMode) {
            currentMode = isIgnoreCurrentMode;
        } else {
            currentMode = mIsOpen;
        }
        // Cleared before the check, so the override is used up even when judgeParamsNull then
        // aborts the upload. Example: setIgnoreCurrentMode(true) with mIsOpen false makes the next
        // call pass true, and the call after that pass false.
        isIgnoreCurrentMode = false;
        // Passes currentMode, not mIsOpen, as the open flag to CustomUtil.judgeParamsNull.
        if (CustomUtil.judgeParamsNull(context, currentMode, "RealTimeMode", modeType(), reportPolicy)) {
            return;
        }
        if (Constants.isDebug) {
            LogUtils.d(TAG, "执行即时上传");
        }
        Intent intent = new Intent(ContextUtils.getContext(), ReportIntentService.class);
        intent.putExtra("reportMode", 4);
        ContextUtils.getContext().startService(intent);
    }

    @Override
    public void initMode(Context context, IReportModeConfig config) {
        if (Constants.isDebug){
            LogUtils.d(TAG, "当前上报模式切换为:即时上报");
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

    public void setIgnoreCurrentMode(boolean isIgnoreCurrentMode) {
        this.isIgnoreCurrentMode = isIgnoreCurrentMode;
    }

    @Override
    public int modeType() {
        return 4;
    }
}
