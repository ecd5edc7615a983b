/*
 * Turns each stage of the upload chain into a custom analytics event. Every method packs its
 * arguments as strings into a map, gives the event a fixed function name and hands it to
 * BehaviorCollector. ReportIntentService calls these methods for start, next, success, delete
 * failure, upload failure and finish, and SystemEventReceiver calls them for triggers.
 */
package com.brirevan.bigdata.report.upload;

import com.brirevan.bigdata.collector.BehaviorCollector;
import com.brirevan.bigdata.collector.encapsulation.entity.event.CustomEvent;

import java.util.HashMap;
import java.util.Map;

public class UploadCollector {

    //在本次上报之前删除数据库的操作
    public static void recordWhenDeleteBeforeUpload(int lastDeleteFailedSize, int deleteSuccessCount) {
        Map<String, String> map = new HashMap<>();
        map.put("last_delete_failed_size", String.valueOf(lastDeleteFailedSize));
        map.put("delete_count", String.valueOf(deleteSuccessCount));
        map.put("delete_result",String.valueOf(lastDeleteFailedSize == deleteSuccessCount));

        CustomEvent customEvent = new CustomEvent();
        customEvent.functionName = "bigdata_delete_from_db_before_upload";
        customEvent.setExtend(map);
        BehaviorCollector.getInstance().customEvent(customEvent);
    }

    //上报过程中失败,这里记录上报失败的原因
    public static void recordWhenUploadFailed(String reason, int uploadedDataCount) {
        Map<String, String> map = new HashMap<>();
        map.put("upload_failed_reasson", reason);
        map.put("uploaded_data_count", String.valueOf(uploadedDataCount));

        CustomEvent customEvent = new CustomEvent();
        customEvent.functionName = "bigdata_upload_failed";
        customEvent.setExtend(map);
        BehaviorCollector.getInstance().customEvent(customEvent);
    }

    //上报任务结束的标志
    public static void recordWhenUploadFinished(String reason, boolean wakelockHeld, long wakelockHeldTime) {
        Map<String, String> map = new HashMap<>();
        map.put("upload_finished_reason", reason);
        map.put("wakelock_held", String.valueOf(wakelockHeld));
        map.put("wakelock_held_time", String.valueOf(wakelockHeldTime));

        CustomEvent customEvent = new CustomEvent();
        customEvent.functionName = "bigdata_upload_finished";
        customEvent.setExtend(map);
        BehaviorCollector.getInstance().customEvent(customEvent);
    }

    //开始下次上报
    public static void recordWhenUploadNext(String uploadTag, int curUploadCount, int dataCount, boolean wakelockHeld, long wakelockHeldTime) {
        Map<String, String> map = new HashMap<>();
        map.put("upload_tag", uploadTag);
        map.put("upload_count", String.valueOf(curUploadCount));
        map.put("data_count", String.valueOf(dataCount));
        map.put("wakelock_held", String.valueOf(wakelockHeld));
        map.put("wakelock_held_time", String.valueOf(wakelockHeldTime));
        CustomEvent customEvent = new CustomEvent();
        customEvent.functionName = "bigdata_upload_next";
        customEvent.setExtend(map);
        BehaviorCollector.getInstance().customEvent(customEvent);
    }

    //记录上报任务开始运行的标志
    public static void recordWhenUploadStarted(String uploadTag, int reportMode, boolean wakelockHeld) {
        Map<String, String> map = new HashMap<>();
        map.put("upload_tag",uploadTag);
        map.put("report_mode", String.valueOf(reportMode));
        map.put("wakelock_held", String.valueOf(wakelockHeld));

        CustomEvent customEvent = new CustomEvent();
        customEvent.functionName = "bigdata_upload_started";
        customEvent.setExtend(map);
        BehaviorCollector.getInstance().customEvent(customEvent);
    }

    //在上报前手动停止了上报或者由于手机异常情况下停止上报
    public static void recordWhenUploadStopped(String reason, int reportMode) {
        Map<String, String> map = new HashMap<>();
        map.put("upload_stopped_reasson", reason);
        map.put("report_mode", String.valueOf(reportMode));

        CustomEvent customEvent = new CustomEvent();
        customEvent.functionName = "bigdata_upload_stopped";
        customEvent.setExtend(map);
        BehaviorCollector.getInstance().customEvent(customEvent);
    }

    //记录上报成功任务的标志
    public static void recordWhenUploadSuccess(long spendTime, int uploadedDataCount, int curUploadCount, int dataCount,long dbCount) {
        Map<String, String> map = new HashMap<>();
        map.put("upload_spent_time", String.valueOf(spendTime));
        map.put("uploaded_data_count", String.valueOf(uploadedDataCount));
        map.put("upload_count", String.valueOf(curUploadCount));
        map.put("data_count", String.valueOf(dataCount));
        map.put("db_count",String.valueOf(dbCount));

        CustomEvent customEvent = new CustomEvent();
        customEvent.functionName = "bigdata_upload_success";
        customEvent.setExtend(map);
        BehaviorCollector.getInstance().customEvent(customEvent);
    }

    //记录上报成功但是删除数据失败的标志
    public static void recordWhenUploadSuccessButDeleteFromDbFailed(long spendTime, int uploadedDataCount, int curUploadCount, int dataCount,long dbCount) {
        Map<String, String> map = new HashMap<>();
        map.put("upload_spent_time", String.valueOf(spendTime));
        map.put("uploaded_data_count", String.valueOf(uploadedDataCount));
        map.put("upload_count", String.valueOf(curUploadCount));
        map.put("data_count", String.valueOf(dataCount));
        map.put("db_count",String.valueOf(dbCount));

        CustomEvent customEvent = new CustomEvent();
        customEvent.functionName = "bigdata_upload_success_but_delete_from_db_failed";
        customEvent.setExtend(map);
        BehaviorCollector.getInstance().customEvent(customEvent);
    }

    //记录触发上报的原因
    public static void recordWhenUploadTrigger(String reasson, int reportMode) {
        Map<String, String> map = new HashMap<>();
        map.put("upload_trigger_reasson", reasson);
        map.put("report_mode", String.valueOf(reportMode));

        CustomEvent customEvent = new CustomEvent();
        customEvent.functionName = "bigdata_upload_trigger";
        customEvent.setExtend(map);
        BehaviorCollector.getInstance().customEvent(customEvent);
    }
}
