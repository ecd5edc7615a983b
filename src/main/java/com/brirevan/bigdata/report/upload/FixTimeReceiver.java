/*
 * Handles the fixed-time trigger broadcast. It ignores the broadcast unless the report mode is 0,
 * and otherwise starts a report run capped at the configured maximum upload count.
 */
package com.brirevan.bigdata.report.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirevan.bigdata.common.constants.Constants;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.report.ReportAgent;
import com.brirevan.bigdata.report.util.ReportCondition;

public class FixTimeReceiver extends BroadcastReceiver{
    private static final String TAG = "FixTimeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is dropped before the mode is even checked.
        if(intent == null || !"com.brirevan.bigdata.action.fixtimetriger".equals(intent.getAction())){
            return;
        }
        // 只有定时上报模式才处理定时消息
        if(ReportCondition.getReportModeType() != 0){
            LogUtils.e(TAG,"0204ff01");
            return;
        }
        if(Constants.isDebug){
            LogUtils.i(TAG,"收到定时消息，进行上报");
        }
        ReportAgent.doReport(0,ReportCondition.getMaxUploadCount());

    }
}
