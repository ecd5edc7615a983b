/*
 * Runs one batch of a chained upload per intent on the IntentService worker thread. Each intent
 * reads its counters from extras, takes the upload wakelock, queries up to dataCount pending
 * records and sends them through ReportTask. On success it deletes them and queues the next intent
 * with an advanced counter and a batch size tuned by the send time. ReportHandler marks the
 * chain's start and ends it by releasing the wakelock and recording the reason. Records sent but
 * not deleted wait in static cacheList and are deleted one by one before the next query.
 */
package com.brirevan.bigdata.report.upload;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brirevan.bigdata.collector.utils.MainHandlerUtil;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.common.utils.SharedPrefUtils;
import com.brirevan.bigdata.report.ReportAgent;
import com.brirevan.bigdata.report.config.ConfigAgent;
import com.brirevan.bigdata.report.db.DbRecord;
import com.brirevan.bigdata.report.db.ReportDao;
import com.brirevan.bigdata.report.upload.task.ReportTask;
import com.brirevan.bigdata.report.util.ReportCondition;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <p>Description:大数据上报IntentService </p>
 */
public class ReportIntentService extends IntentService {

    private static final String TAG = "ReportIntentService";
    /**
     * Intent extra keys read in onHandleIntent and written by ReportHandler.next for the following
     * batch; when absent, the defaults are a null tag, counter 0, the configured maximum and 100
     * records.
     */
    public static final String UPLOAD_TAG = "upload_tag";
    public static final String UPLOAD_COUNT = "upload_count";
    public static final String MAX_UPLOAD_COUNT = "max_upload_count";
    public static final String DATA_COUNT = "data_count";
    /**
     * Records uploaded but not deleted in a previous batch; static so they outlive this service
     * instance and are retried by tryDelete before the next query.
     */
    private static List<DbRecord> cacheList;
    /**
     * Created in onCreate, so its started flag belongs to this service instance and begins false
     * for each new instance.
     */
    private ReportHandler reportHandler;

    public ReportIntentService() {
        super("ReportIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG,"ReportIntentService.onCreate");
        if(reportHandler == null){
            reportHandler = new ReportHandler();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG,"ReportIntentService.onDestroy");
    }

    /**
     * 下一次需要查询的大数据条数和执行时间成反比
     *
     * @param spendTime 耗时
     * @param dataCount 上一次的查询条数
     */
    private int computeNextDataCount(long spendTime, int dataCount) {
        // Fast sends double the batch with a cap of 1000 (300 ms with 400 gives 800). Medium ones
        // add 100 with a cap of 500 (800 becomes 500). Sends of 10 s or more halve it with a floor
        // of 50 (80 becomes 50). Times of 0 or below, and from 5001 to 9999 ms, leave it
        // unchanged.
        if (spendTime > 0 && spendTime <= 500) {
            dataCount *= 2;
            if (dataCount > 1000) {
                dataCount = 1000;
            }
        } else if (spendTime > 500 && spendTime <= 5000) {
            dataCount += 100;
            if (dataCount > 500) {
                dataCount = 500;
            }
        } else if (spendTime >= 10000) {
            dataCount /= 2;
            if (dataCount < 50) {
                dataCount = 50;
            }
        }
        LogUtils.i("upload task spent time [" + spendTime + "] ms,next data count is:" + dataCount);
        return dataCount;
    }

    private void onReportFailed(String reason, List<DbRecord> uploadedList) {
        // Deletes nothing; it only logs and records the failure reason with the batch size.
        LogUtils.w("bigdata report data failed,data size:" + uploadedList.size());
        UploadCollector.recordWhenUploadFailed(reason, uploadedList.size());
    }
    /**
     * 删除上报成功的数据
     */
    private void onReportSuccessful(List<DbRecord> uploadedList, long spendTime, int curUploadCount,int maxUploadCount,int nextDataCount) {
        long deleteStart = SystemClock.elapsedRealtime();
        //上报成功,将上报成功的数据删除
        if(ReportDao.getInstance().bulkDelete(uploadedList)){
            long dbCount = ReportDao.getInstance().getCount();
            UploadCollector.recordWhenUploadSuccess(spendTime, uploadedList.size(), curUploadCount, nextDataCount,dbCount);
            LogUtils.i(TAG,"bigdata数据成功上报 [" + uploadedList.size() + "] 条,还剩下 [" + dbCount + "] 条未上报");
            //保存最后一次成功上报的时间
            SharedPrefUtils.getInstance().saveKeyLongValue("last_quantity_time",System.currentTimeMillis());
            //弹窗提示
            if(ConfigAgent.getReportConfig().isReportTip){
                // Posted through MainHandlerUtil instead of being shown directly from the worker
                // thread that runs this method.
                MainHandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        reportSuccussTip();
                    }
                });
            }

            //是否开启下一次上报
            int curDataCount = computeNextDataCount(spendTime, nextDataCount);
            reportHandler.next(curUploadCount + 1,maxUploadCount,curDataCount);
        }else{
            // Stores a reference to this same list, which tryDelete later clears after retrying.
            cacheList = uploadedList;
            long dbCount = ReportDao.getInstance().getCount();
            UploadCollector.recordWhenUploadSuccessButDeleteFromDbFailed(spendTime, uploadedList.size(), curUploadCount, nextDataCount, dbCount);
            LogUtils.w("bigdata upload data successfully but bulkDelete data from db failed");
            reportHandler.finish("bigdata upload data successfully but bulkDelete data from db failed");
        }
        long deleteEnd = SystemClock.elapsedRealtime();
        LogUtils.i("bigdata delete uploaded data spent time [" + (deleteEnd - deleteStart) + "] ms");
    }

    /**
     * Logs the body of a successful response and closes it; OkHttp's string() consumes the body,
     * so it can be read only once.
     */
    private void printResponseInfo(Response response){
        if(response == null){
            return;
        }
        if(response.isSuccessful()){
            ResponseBody body = null;
            try {
                body = response.body();
                if(body != null){
                    LogUtils.i("bigdata upload response:"+body.string());
                }
            } catch (IOException e) {
                LogUtils.e(e);
            }finally {
                if(body != null){
                    body.close();
                }
            }
        }

    }

    /**
     * 上一次删除失败的数据,再进行一次删除操作
     */
    private void tryDelete() {
        // Deletes each cached record by id, counts the successes and records them, then clears the
        // list whatever the result, so records that still failed are not retried again.
        if(cacheList != null && cacheList.size() > 0){
            //上一次的删除操作可能因为异常失败了,再尝试删除一下
            int successCount = 0;
            for(DbRecord record : cacheList){
                if(ReportDao.getInstance().deleteById(record)){
                    successCount ++;
                }
            }
            LogUtils.i("bigdata last delete failed size:" + cacheList.size() + ",try delete successful count:" + successCount);
            //记录一下上次上报失败之后删除数据的结果
            UploadCollector.recordWhenDeleteBeforeUpload(cacheList.size(), successCount);
            cacheList.clear();
        }
    }


    /**
     * The order is limit check, stop check, pending delete, query, size check, send, and result
     * handling; every early exit goes through reportHandler.finish, which releases the wakelock.
     */
    private void upload(String uploadTag, int curUploadCount, int maxUploadCount,int dataCount){
        LogUtils.i("bigdata uploadTag:"+uploadTag + ",upload count:"+curUploadCount+",maxUploadCount:"+maxUploadCount+",dataCount:"+dataCount);
        // The counter starts at 0, so with a maximum of 3, batches 0, 1 and 2 run and a call with
        // count 3 ends the chain.
        if (curUploadCount >= maxUploadCount) {
            LogUtils.e("bigdata upload count is larger than " + maxUploadCount);
            String reason = "bigdata upload count is larger than 10";
            reportHandler.finish(reason);
            return;
        }

        //是否停止上报
        if (ReportAgent.isStopReport()) {
            LogUtils.e("bigdata stopReport was true,do not upload data");
            reportHandler.finish("bigdata stopReport was true,do not upload data");
            return;
        }

        long queryStart = SystemClock.elapsedRealtime();
        //尝试删除上一次上报失败的数据在进行下一步操作
        tryDelete();

        long deleteEnd = SystemClock.elapsedRealtime();
        LogUtils.i("bigdata delete data spent time [" + (deleteEnd - queryStart) + "] ms");

        // Reads at most dataCount records with status 0.
        List<DbRecord> uploadingList = ReportDao.getInstance().queryReportByStatus(0,dataCount);
        long queryEnd = SystemClock.elapsedRealtime();
        LogUtils.i("bigdata query data spent time [" + (queryEnd - deleteEnd) + "] ms");
        if(uploadingList == null || uploadingList.isEmpty()){
            String reason = "bigdata获取到的上报数据为0";
            LogUtils.d(TAG,reason);
            reportHandler.finish(reason);
            //上报结束
            return;
        }
        int size = uploadingList.size();
        //若获取到的数据过少,则结束上报任务
        if(size < 100){
            String reason = "bigdata获取到的上报数据条数过少:"+size;
            LogUtils.d(TAG,reason);
            reportHandler.finish(reason);
            //上报结束
            return;
        }

        //开始上报大数据数据
        ReportTask reportTask = new ReportTask(getApplicationContext());
        ReportTask.ReportResponse reportResponse = reportTask.startReport(uploadingList);

        //上报失败,由于成功才删除数据,则直接返回
        if(reportResponse == null){
            String reason = "bigdata reportResponse is null";
            reportHandler.finish(reason);
            onReportFailed(reason,uploadingList);
            return;
        }

        if(!reportResponse.isSuccessful()){
            String reason = "bigdata report failed:" + reportResponse.getError();
            reportHandler.finish(reason);
            onReportFailed(reason,uploadingList);
            return;
        }
        long reportEnd = SystemClock.elapsedRealtime();
        LogUtils.i("bigdata report data spent time [" + (reportEnd - queryEnd) + "] ms");

        printResponseInfo(reportResponse.getResponse());
                // 对成功上报的数据进行标记删除处理.
        onReportSuccessful(uploadingList, reportResponse.getTime(), curUploadCount, maxUploadCount, dataCount);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d(TAG,"ReportIntentService.onHandleIntent");

        if(intent == null){
            LogUtils.w(TAG,"intent is null");
            return;
        }
        LogUtils.i(TAG,"bigdata report service 开始执行");

        int reportModeType = ReportCondition.getReportModeType();

        // Mode 6 waits two seconds before the batch starts; an interrupt is only logged.
        if(reportModeType == 6){
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                LogUtils.e(e);
            }
        }
        long starTime = SystemClock.elapsedRealtime();
        String uploadTag = intent.getStringExtra(UPLOAD_TAG);
        int curUploadCount = intent.getIntExtra(UPLOAD_COUNT, 0);
        int maxUploadCount = intent.getIntExtra(MAX_UPLOAD_COUNT, ReportCondition.getMaxUploadCount());
        // Missing extras start a fresh chain: counter 0, the configured maximum and 100 records
        // per batch.
        int dataCount = intent.getIntExtra(DATA_COUNT, 100);
        // Acquired before start, so the started event records the wakelock as held.
        WakelockManager.acquireForUpload(getApplicationContext());
        reportHandler.start(uploadTag,reportModeType);
        try {
            upload(uploadTag,curUploadCount,maxUploadCount,dataCount);
        } catch (Exception e) {
            LogUtils.w("bigdata unknown exception happened when upload:"+e.toString());
            WakelockManager.releaseForUpload();
        }

        long endTime = SystemClock.elapsedRealtime();
        LogUtils.i("bigdata report service spent time [" + (endTime - starTime) + "] ms");
    }

    //上报成功弹窗提示
    public void reportSuccussTip() {
        // Uses the fixed notification id 1, so each success replaces the previous notice instead
        // of stacking; tapping it dismisses it.
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        //定义Notification的各种属性               
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setTicker("上报成功");
        mBuilder.setSmallIcon(android.R.drawable.sym_def_app_icon);   //设置图标
        mBuilder.setContentTitle("上报成功");

        mBuilder.setContentText("大数据已上报成功"); //消息内容
        mBuilder.setAutoCancel(true); //点击后通知消失
        Notification notification = mBuilder.build();
        if(mNotificationManager != null){
            mNotificationManager.notify(1, notification);
        }
    }

    /**
     * Tracks one chain per service instance: start records the beginning once, next queues the
     * following batch or finishes, and finish releases the wakelock and records why the chain
     * ended.
     */
    class ReportHandler{

        private boolean started;

        void start(String tag,int reportMode){
            // Repeated start calls while started is true record nothing; only finish clears the
            // flag.
            if(started){
                return;
            }
            started = true;
            UploadCollector.recordWhenUploadStarted(TextUtils.isEmpty(tag) ? "default_upload_tag" : tag,reportMode,WakelockManager.isUploadWakeHeld());
        }

        void next(int curUploadCount, int maxUploadCount,int dataCount){
            // Checks the total left in the database, not the batch just sent; for example, 250
            // left queues another run, while 80 left finishes.
            long allCount = ReportDao.getInstance().getCount();
            if(allCount >= 100){
                UploadCollector.recordWhenUploadNext("next_upload", curUploadCount, dataCount, WakelockManager.isUploadWakeHeld(), WakelockManager.getUploadWakelockHeldTime());
                // The next batch is a new intent queued to this same service, carrying the
                // advanced counter, the same maximum, the recomputed size and the tag next_upload.
                Intent next = new Intent(getApplicationContext(), ReportIntentService.class);
                next.putExtra(ReportIntentService.UPLOAD_COUNT, curUploadCount);
                next.putExtra(ReportIntentService.MAX_UPLOAD_COUNT, maxUploadCount);
                next.putExtra(ReportIntentService.DATA_COUNT, dataCount);
                next.putExtra(ReportIntentService.UPLOAD_TAG, "next_upload");
                startService(next);
                LogUtils.d("bigdata start next report service");
            }else{
                //不少于100条的时候才开启下一次上报,避免无限循环上报
                String reason = "bigdata do not start next report,upload data count is less than 100,current count is:"
                        + allCount;
                finish(reason);
                LogUtils.i(reason);
            }
        }
        void finish(String reason){
            started = false;
            WakelockManager.releaseForUpload();
            // Wakelock state and times are read after the release, so they reflect the state once
            // released.
            UploadCollector.recordWhenUploadFinished(reason,WakelockManager.isUploadWakeHeld(),WakelockManager.getUploadWakelockHeldTime());
            LogUtils.i("bigdata report finished,reason:" + reason + ",held time:" + WakelockManager.getUploadAllHeldTime());
        }

    }
}
