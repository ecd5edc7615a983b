/*
 * Starts a report when USB is connected and the battery is at least half full, and relays query
 * and report broadcasts to ShareHelper for a package. USB state is kept in a static flag updated
 * by USB_STATE broadcasts. Each battery-change broadcast checks the level, that flag and a
 * ten-minute gap since the last trigger, held in static reportTime. Unplugging USB cancels the
 * report and resets reportTime. regist and unregist use a flag so repeated calls do nothing.
 */
package com.brirevan.bigdata.report.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brirevan.bigdata.collector.ShareHelper;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.report.ReportAgent;
import com.brirevan.bigdata.report.util.ReportCondition;

/**
 * <p>Description:接收充电事件的广播和usb插入的广播接收者</p>
 * (1)电量大于50%
 * (2)插入了usb
 * 满足(1)(2)则开始上报大数据
 */
public class SystemEventReceiver extends BroadcastReceiver {

    private static final String USB_STATE_ACTION = "android.hardware.usb.action.USB_STATE";
    /**
     * Elapsed realtime of the last trigger; 0 lets the interval check pass once the device has
     * been up ten minutes.
     */
    private static long reportTime = 0;
    private static boolean usbConnected = false;//usb是否连接的标记
    /**
     * Instance flag, so the guard works per receiver object even though the lock is on the class.
     */
    private boolean registed;

    public SystemEventReceiver() {
        super();
    }

    //是否可以上报---时间间隔判断
    private boolean canReport() {
        if(DebugSwitch.ON){
            return true;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // 600000 ms is ten minutes, measured with elapsedRealtime, so wall-clock changes do not
        // affect it.
        return (elapsedRealtime - reportTime) >= 600000L;
    }

    //处理电量变换事件
    private void handleBatteryChangedEvent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        //当前电量百分比
        float percent = extras.getInt(BatteryManager.EXTRA_LEVEL) / (float) extras.getInt(BatteryManager.EXTRA_SCALE);
        //若电量达到阈值并且已经插入USB,则开始上报
        if (percent >= 0.5 && usbConnected && canReport()) {
            //记录触发的时间
            String reason = "bigdata usb is connected,current battery percent is:" + percent + ",start report";
            LogUtils.i(reason);
            UploadCollector.recordWhenUploadTrigger(reason, ReportCondition.getReportModeType());
            ReportAgent.notifyReport(ReportCondition.getReportModeType(), 100);
            // Stamped after notifying, so battery broadcasts within the next ten minutes do not
            // trigger again.
            reportTime = SystemClock.elapsedRealtime();
        }else{
            LogUtils.e("bigdata no trigger upload,battery percent:" + percent + ",usb connected:" + usbConnected + ",can report:" + canReport());
        }
    }

    //处理USB状态事件
    private void handleUsbStateEvent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        //获取USB是否已经连接
        boolean isConnected = extras.getBoolean("connected");
        //如果当前已经插入USB,此时USB断开连接,并且上报任务还没有完成,则停止上报直到重新满足条件
        if (usbConnected && !isConnected){
            ReportAgent.cancelReport("bigdata current usb is disconnected,cancel report");
            reportTime = 0;
        }
        usbConnected = isConnected;
    }

    private void triggerQueryData(Context context, String pkgName) {
        // An empty or missing package name falls back to this app's own package.
        if(TextUtils.isEmpty(pkgName)){
            pkgName = context.getPackageName();
        }
        LogUtils.i("triggerQueryData pkgName:"+pkgName);
        ShareHelper.getInstance().queryData(pkgName);
    }

    private void triggerReportData(Context context, String pkgName) {
        // Same fallback as the query path.
        if(TextUtils.isEmpty(pkgName)){
            pkgName = context.getPackageName();
        }
        LogUtils.i("triggerReportData pkgName:"+pkgName);
        ShareHelper.getInstance().reportData(pkgName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        LogUtils.i("bigdata receive action:" + action);
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            handleBatteryChangedEvent(intent);
        } else if (USB_STATE_ACTION.equals(action)) {
            handleUsbStateEvent(intent);
        }else if("query_data".equals(action)){
            triggerQueryData(context,intent.getStringExtra("pkg_name"));
        }else if("report_data".equals(action)){
            triggerReportData(context,intent.getStringExtra("pkg_name"));
        }
    }
    public void regist(Context context){
        synchronized (SystemEventReceiver.class){
            // The flag is set under the lock before registering, so concurrent calls on one
            // receiver register it at most once.
            if(registed){
                return;
            }
            registed = true;
        }

        IntentFilter intentFilter = new IntentFilter();
        //监听充电事件
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        //监听插入usb事件
        intentFilter.addAction(USB_STATE_ACTION);
        intentFilter.addAction("query_data");
        intentFilter.addAction("report_data");
        //查询、上报广播只收同签名的发送者(系统的电量、usb广播不受限)
        context.registerReceiver(this, intentFilter, context.getPackageName() + ".permission.BIGDATA_REPORT", null);
        LogUtils.d("bigdata regist system event receiver");
    }
    public void unregist(Context context){
        synchronized (SystemEventReceiver.class){
            if(!registed){
                return;
            }
            registed = false;
        }
        context.unregisterReceiver(this);
    }
}
