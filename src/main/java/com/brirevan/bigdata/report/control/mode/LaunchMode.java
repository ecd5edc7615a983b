/*
 * Launch report mode: once opened, doReport starts ReportIntentService carrying reportMode 6,
 * matching modeType. initMode has no configuration to apply and only logs in debug builds.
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
 * app启动上报模式
 */
public class LaunchMode implements IReportMode {
    private static final String TAG = LaunchMode.class.getName();
    /**
     * Closed by default; openMode(true) must run before doReport can start the service.
     */
    private boolean mIsOpen = false;

    @Override
    public void doReport(Context context, ISort isort, int reportPolicy, int reportFlag) {
        // Any true result from CustomUtil.judgeParamsNull, given the context, open flag, name,
        // type and policy, ends the call before the service starts.
        if (CustomUtil.judgeParamsNull(context, mIsOpen, "LaunchMode", modeType(), reportPolicy)) {
            return;
        }
        if (Constants.isDebug) {
            LogUtils.d(TAG, "执行启动上传");
        }
        // Built and started on ContextUtils.getContext(), not on the context passed in.
        Intent intent = new Intent(ContextUtils.getContext(), ReportIntentService.class);
        intent.putExtra("reportMode", 6);
        ContextUtils.getContext().startService(intent);
    }

    @Override
    public void initMode(Context context, IReportModeConfig config) {
        if (Constants.isDebug){
            LogUtils.d(TAG, "当前上报模式切换为:app启动上报");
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
        return 6;
    }
}
