/*
 * Static entry points that pass report requests on to the single ReportController instance.
 * doReport, doReportRealTime and notifyReport each return silently when ContextUtils reports no
 * context, and they log only in debug builds. The controller's stop flag gates doReport.
 * cancelReport sets the flag after recording the reason, and notifyReport clears it before
 * reporting. So after a cancel, notifyReport is the call that resumes uploads.
 */
package com.brirevan.bigdata.report;

import com.brirevan.bigdata.common.constants.Constants;
import com.brirevan.bigdata.common.utils.ContextUtils;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.report.upload.UploadCollector;
import com.brirevan.bigdata.report.util.ReportCondition;

/**
 * 大数据上报中转类,由于ReportController进行了单例的处理，这里无论怎么访问都是同一个ReportController
 */
public class ReportAgent {
    private static final String TAG = "ReportAgent";

    /**
     * The private constructor means the class is only used through its static methods.
     */
    private ReportAgent() {
    }

    /**
     * 取消上传操作并记录停止原因，此后上传中断
     *
     * @param reason 原因
     */
    public static void cancelReport(String reason) {
        LogUtils.e("bigdata cancel report,reason:" + reason);
        // The stop reason is recorded together with the report mode type that is current at cancel
        // time.
        UploadCollector.recordWhenUploadStopped(reason, ReportCondition.getReportModeType());
        // Once this is set, ReportController.doReport returns early until notifyReport clears the
        // flag. doReportRealTime never reads this flag.
        ReportController.getInstance().setStopReport(true);
    }

    /**
     * 进行上报
     *
     * @param uploadType                   上传类型
     * @param uploadCount 上报个数
     */
    public static void doReport(int uploadType, int uploadCount) {

        // The controller repeats this context check, but returning here keeps the singleton from
        // being touched when there is no context.
        if (ContextUtils.isEmpty()) {
            if (Constants.isDebug) {
                LogUtils.d(TAG, "上下文为空");
            }
            return;
        }
        ReportController.getInstance().doReport(uploadType, uploadCount);
    }

    /**
     * 进行实时上报
     */
    public static void doReportRealTime() {
        if (ContextUtils.isEmpty()) {
            if (Constants.isDebug) {
                LogUtils.d(TAG, "上下文为空");
            }
            return;
        }
        ReportController.getInstance().doReportRealTime();
    }

    /**
     * @return 是否停止上传
     */
    public static boolean isStopReport() {
        return ReportController.getInstance().isStopReport();
    }

    /**
     * 通知上传日志
     *
     * @param uploadType 传入上传类型
     */
    public static void notifyReport(int uploadType) {
        // The upload count defaults to the maximum held by ReportCondition.
        notifyReport(uploadType, ReportCondition.getMaxUploadCount());
    }

    /**
     * 通知上传日志
     *
     * @param uploadType                   传入上传类型
     * @param uploadCount 上报个数
     */
    public static void notifyReport(int uploadType, int uploadCount) {

        if (ContextUtils.isEmpty()) {
            if (Constants.isDebug) {
                LogUtils.d(TAG, "上下文为空");
            }
            return;
        }
        // Clearing the flag first is what lets the doReport call below pass the controller's stop
        // check. Without it, an earlier cancelReport would keep every notify silent.
        ReportController.getInstance().setStopReport(false);
        doReport(uploadType, uploadCount);
    }
}
