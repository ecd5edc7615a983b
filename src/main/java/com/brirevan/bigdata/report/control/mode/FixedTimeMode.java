/*
 * Report mode 0. initMode schedules a daily repeating wake-up alarm at the configured hour, minute
 * and second, which broadcasts to FixTimeReceiver, and doReport starts ReportIntentService with
 * reportMode 0. doReport acts only after openMode(true), and only when the requested policy equals
 * 0, as checked by CustomUtil. The open flag is plain instance state, so a new instance starts
 * closed.
 */
package com.brirevan.bigdata.report.control.mode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brirevan.bigdata.common.constants.Constants;
import com.brirevan.bigdata.common.utils.ContextUtils;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.report.analysis.interfaces.ISort;
import com.brirevan.bigdata.report.control.interfaces.IReportMode;
import com.brirevan.bigdata.report.control.interfaces.IReportModeConfig;
import com.brirevan.bigdata.report.upload.FixTimeReceiver;
import com.brirevan.bigdata.report.upload.ReportIntentService;
import com.brirevan.bigdata.report.util.CustomUtil;

import java.util.Calendar;

/**
 * 定时上报模式：每天在设定的时间发出定时消息，由FixTimeReceiver进行上报
 */
public class FixedTimeMode implements IReportMode {
    private static final String TAG = FixedTimeMode.class.getName();
    private boolean mIsOpen = false;

    @Override
    public void doReport(Context context, ISort isort, int reportPolicy, int reportFlag) {
        // Returns early on a null context, a closed mode, or a policy other than this mode's type.
        if (CustomUtil.judgeParamsNull(context, mIsOpen, "FixedTimeMode", modeType(), reportPolicy)) {
            return;
        }
        if (Constants.isDebug) {
            LogUtils.d(TAG, "执行定时上传");
        }
        // The service is started from the context stored in ContextUtils; the context parameter is
        // used only for the null check.
        Intent intent = new Intent(ContextUtils.getContext(), ReportIntentService.class);
        // The extra tells the service which mode started it, and the value matches modeType.
        intent.putExtra("reportMode", 0);
        ContextUtils.getContext().startService(intent);
    }

    @Override
    public void initMode(Context context, IReportModeConfig config) {
        if (context == null) {
            LogUtils.e(TAG, "上下文为空");
            return;
        }
        // The config array must hold three Integers in hour, minute, second order; any other type
        // in those slots makes the casts throw ClassCastException.
        Object[] time = config.getConfig();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, (Integer) time[0]);
        calendar.set(Calendar.MINUTE, (Integer) time[1]);
        calendar.set(Calendar.SECOND, (Integer) time[2]);
        // If today's time has already passed, the first alarm moves to tomorrow; for example, at
        // 14:00 with a config of 09:30:00 the first trigger is 09:30 the next day. Milliseconds
        // keep the current value because they are not set.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent("com.brirevan.bigdata.action.fixtimetriger");
        intent.setClass(context, FixTimeReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent, so calling
        // initMode again replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device, and INTERVAL_DAY repeats the
        // alarm every day after the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        if (Constants.isDebug) {
            LogUtils.d(TAG, "当前上报模式切换为:定时上报");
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
        return 0;
    }
}
