/*
 * Receives user-behavior tracking records through a content provider, drops any whose
 * package-plus-function key appears in the filter configuration or whose functionName is empty,
 * and stores the rest through ReportDao. After a successful store, at most once per 30 seconds,
 * judgeIsReport checks the report mode. Mode 1 asks ReportAgent to report once the configured
 * period has passed. Mode 3 registers broadcast receivers and prepares a one-shot reportTask,
 * which HeartbeatSuccessReceiver runs on a heartbeat-success broadcast at most once an hour unless
 * debug is on. getType also acts as a command channel, where the last path segment picks a report
 * or debug action.
 */
package com.brirevan.bigdata.report.db;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brirevan.bigdata.collector.config.ConfigAgent;
import com.brirevan.bigdata.common.constants.Constants;
import com.brirevan.bigdata.common.db.DatabaseConfig;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.common.utils.StringUtils;
import com.brirevan.bigdata.common.utils.UriUtils;
import com.brirevan.bigdata.report.ReportAgent;
import com.brirevan.bigdata.report.upload.DebugSwitch;
import com.brirevan.bigdata.report.upload.SystemEventReceiver;
import com.brirevan.bigdata.report.upload.UploadCollector;
import com.brirevan.bigdata.report.upload.WakelockManager;
import com.brirevan.bigdata.report.util.ReportCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 存放用户行为数据
 *
 */
public class UserBehaviorProvider extends ContentProvider {
    private static final String TAG = "UserBehaviorProvider";

    /*
     * 通过UriMatcher类检测外部进程uri是否匹配
     * 当用到UriMatcher的match(uri)方法之后就返回对应的uri代码
     */
    private static final UriMatcher mUriMatcher;

    /**
     * Static, so the throttle is shared by every instance in the process; for example, with a last
     * notify at 80,000 ms and a store at 100,000 ms, the gap of 20,000 is below 30,000 and no
     * report check runs.
     */
    private static long lastNotifyTime = 0;

    private final static long NOTIFY_INTERVAL = 30 * 1000L;

    /**
     * One hour in milliseconds; it spaces out heartbeat-triggered runs of reportTask.
     */
    private static final long REPORT_INTERVAL = 1 * 60 * 60 * 1000L;

    static {
        // Starts empty and gets its entries in onCreate; no method here calls match on it.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * Serializes judgeIsReport so that two inserts cannot build or check reportTask at the same
     * time.
     */
    private final Object lock = new Object();

    /**
     * Minutes after boot, from 0 to 59, before mode 3 may prepare a report task; for example, 17
     * means 1,020,000 ms of elapsed realtime.
     */
    private int bootUpRandomTime;

    /**
     * Static receivers are shared by every provider instance; HeartbeatSuccessReceiver registers
     * itself only once through its registed flag.
     */
    private static HeartbeatSuccessReceiver heartbeatSuccessReceiver =
                                                    new HeartbeatSuccessReceiver();
    // 使用系统广播来触发上报
    private static SystemEventReceiver systemEventReceiver = new SystemEventReceiver();

    /**
     * Shared between the provider and the receiver: non-null means a report is pending,
     * judgeIsReport creates it only while it is null, and the receiver clears it after a completed
     * run.
     */
    private static Runnable reportTask;

    @Override
    public boolean onCreate() {
        LogUtils.d(TAG, "bigdata content provider onCreate");
        String authority = UriUtils.getAuthority();
        /*
         * 添加addURI(String authority, String path, int code)
         * 当外部进程匹配到前两个字段的时候，就会返回第三个字段
         * *：表示匹配任意内容,#：表示匹配整型数字
         */
        mUriMatcher.addURI(authority, "userbehavior", 1);
        mUriMatcher.addURI(authority, "userbehavior/#", 2);

        // The database configuration is initialised before the database is created, because the
        // creation step follows it.
        DatabaseConfig.getInstance().init(getContext(), true, false);

        // 创建数据库
        BigDataDatabaseHelper.getInstance().createDatabase(getContext());

        // nextInt(60) yields 0 to 59 and is drawn again on each onCreate.
        bootUpRandomTime = new Random().nextInt(60);
        if (Constants.isDebug) {
            LogUtils.i(TAG, "开机随机上报时间：" + bootUpRandomTime + "分钟");
        }
        return true;
    }

    /**
     * 组装过滤Map中的Key
     */
    @NonNull
    private String getToBeFilterMapKey(ContentValues contentValues) {
        // Builds "package+function", for example "a.b+click"; StringBuilder appends a null value
        // as the text "null".
        String functionName = contentValues.getAsString("functionName");
        String pkgName = contentValues.getAsString("packageName");
        StringBuilder toBeSearchMapKeyBuilder = new StringBuilder();
        toBeSearchMapKeyBuilder.append(pkgName);
        toBeSearchMapKeyBuilder.append("+");
        toBeSearchMapKeyBuilder.append(functionName);
        return toBeSearchMapKeyBuilder.toString();
    }

    /**
     * 判断功能点名称是否为空
     */
    private boolean isFunctionNameEmpty(ContentValues contentValues) {
        String functionName = contentValues.getAsString("functionName");
        return StringUtils.isEmpty(functionName);
    }

    /**
     * Always returns null, so readers of this provider get no cursor.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // 目前不打算使用该方法
        return null;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        LogUtils.d(TAG, "bulkInsert() 过滤之前的埋点记录 个数为:" + values.length);

        // 按过滤配置进行过滤，过滤掉的不入库，不上传
        Map<String, Boolean> filterMap = ConfigAgent.getBehaviorConfig().collectFilterConfig
                .getFilterFunctionItemMap();

        ArrayList<ContentValues> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            ContentValues value = values[i];
            String toBeSearchMapKey = getToBeFilterMapKey(value);
            // Any non-null map entry filters the record, whether it maps to true or false.
            if (filterMap.get(toBeSearchMapKey) != null) {
                LogUtils.e(TAG, "bulkInsert() 被过滤掉的埋点记录为：toBeSearchMapKey = " +
                        toBeSearchMapKey + "，埋点信息为：" + value);
                continue;
            }
            // 业务方传入的function_name为空的也不上报
            if (isFunctionNameEmpty(value)) {
                LogUtils.e(TAG, "bulkInsert() 因为functionName为空，被过滤掉的埋点记录为：" + value);
                continue;
            }
            list.add(value);
        }
        // 完成过滤
        int valuesLenAfterFilter = list.size();
        // Replaces the input with only the kept records; if every record was filtered, an empty
        // array goes to ReportDao.
        values = list.toArray(new ContentValues[valuesLenAfterFilter]);
        LogUtils.d(TAG, "bulkInsert() 过滤掉之后的埋点记录 个数为:" + valuesLenAfterFilter);

        // 插入底层将以ContentValues的方式接收
        int rc = 0;
        // The returned count is the number of kept records only when the DAO reports success, and
        // otherwise it stays 0.
        if (ReportDao.getInstance().bulkInsert(values)) {
            rc = values.length;
            printInfoWhenBulkInsert(values);

            // Elapsed realtime ignores wall-clock changes; Math.abs keeps a negative gap from
            // blocking the check.
            if (Math.abs(SystemClock.elapsedRealtime() - lastNotifyTime) >= NOTIFY_INTERVAL) {
                lastNotifyTime = SystemClock.elapsedRealtime();
                judgeIsReport();
            }
        }
        return rc;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // 按过滤配置进行过滤，过滤掉的不入库，不上传
        Map<String, Boolean> filterMap = ConfigAgent.getBehaviorConfig().collectFilterConfig
                .getFilterFunctionItemMap();

        String toBeSearchMapKey = getToBeFilterMapKey(values);
        long rc = 0;
        if (filterMap.get(toBeSearchMapKey) != null) {
            LogUtils.e(TAG, "insert() 被过滤掉的埋点记录为：toBeSearchMapKey = " +
                    toBeSearchMapKey + "，埋点信息为：" + values);
            // A filtered record still gets a Uri, with id 0, the same id as a failed insert.
            return ContentUris.withAppendedId(uri, rc);
        }

        // 业务方传入的function_name为空的也不上报
        if (isFunctionNameEmpty(values)) {
            LogUtils.e(TAG, "insert() 因为functionName为空，被过滤掉的埋点记录为：" + values);
            return ContentUris.withAppendedId(uri, rc);
        }

        // 插入底层将以ContentValues的方式接收
        if (ReportDao.getInstance().insert(values)) {
            // The appended id is 1 on success, not the row id of the stored record.
            rc = 1;
            printInfoWhenInstet(values);

            if (Math.abs(SystemClock.elapsedRealtime() - lastNotifyTime) >= NOTIFY_INTERVAL) {
                lastNotifyTime = SystemClock.elapsedRealtime();
                judgeIsReport();
            }
        }
        return ContentUris.withAppendedId(uri, rc);
    }

    private void judgeIsReport() {
        synchronized (lock) {
            // Only modes 1 and 3 act; any other mode stores the data without triggering a report.
            int type = ReportCondition.getReportModeType();
            switch (type) {
                case 1:
                    final long lastTime = ReportCondition.getLastReportPeriodTime();
                    final long dayTime = ReportCondition.getReportPeriodicity();
                    // Periodicity is in seconds and is converted to ms; for example, 86,400 gives
                    // 86,400,000 ms, and a last time of 0 triggers a report at once.
                    if (Math.abs(System.currentTimeMillis() - lastTime) > dayTime * 1000) {
                        UploadCollector.recordWhenUploadTrigger("\u5468\u671f\u4e0a\u62a5", type);
                        ReportAgent.notifyReport(type);
                    }
                    break;
                case 3:
                    // A final copy of type lets the anonymous Runnable capture it.
                    final int mode = type;
                    // Called on every mode-3 check; HeartbeatSuccessReceiver.regist returns early
                    // after its first call.
                    heartbeatSuccessReceiver.regist(getContext());
                    systemEventReceiver.regist(getContext());
                    // The int product is at most 59 × 60,000 = 3,540,000, so it cannot overflow;
                    // DebugSwitch.ON skips this boot delay.
                    if (SystemClock.elapsedRealtime() < bootUpRandomTime * 60 * 1000
                            && !DebugSwitch.ON) {
                        LogUtils.d(TAG, "device boot time is less than " + bootUpRandomTime * 60 * 1000);
                    } else if (reportTask == null) {
                        LogUtils.d(TAG, "init bigdata report task");
                        // The task is only created here; it runs later when
                        // HeartbeatSuccessReceiver gets a heartbeat-success broadcast.
                        reportTask = new Runnable() {
                            @Override
                            public void run() {
                                UploadCollector.recordWhenUploadTrigger("\u4e0a\u62a5\u9891\u7387\u4e3a\u4e00\u4e2a\u5c0f\u65f6\u4e00\u6b21\u7684\u5b9a\u91cf\u6a21\u5f0f\u4e0a\u62a5", mode);
                                ReportAgent.notifyReport(mode);
                            }
                        };
                    } else {
                        // The pending task is kept, so repeated inserts cannot queue a second
                        // report.
                        LogUtils.d(TAG, "bigdata report task is not null,abort this report notification");
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Always returns 0; stored records are never changed through this provider.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // 目前不打算使用该方法
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        LogUtils.i(TAG, "delete uri:" + uri);

        int rc = 0;
        String path = uri.getPath();
        // The substring keeps the leading slash, for example "/userbehavior", and it is used only
        // in the log.
        String pathString = path.substring(path.lastIndexOf("/"));
        // The whole database is cleared only when both selection and selectionArgs are null; any
        // selection returns 0 and deletes nothing.
        if (selection == null && selectionArgs == null) {
            // 真正清除数据库
            if (ReportDao.getInstance().clearData()) {
                rc = 1;
            }
            LogUtils.i(TAG, "clear bigdata database " + pathString + ":" + (rc == 1));
        } else {
            rc = 0;
        }

        return rc;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String path = uri.getPath();
        String pathString = path.substring(path.lastIndexOf("/"));
        // The match includes the leading slash, so ".../real_time" gives "/real_time"; an unknown
        // segment runs no action.
        switch (pathString) {
            case "/real_time":
                // 实时业务
                ReportAgent.doReportRealTime();
                break;
            case "/app_launch":
                // 启动检测
                ReportAgent.doReport(6,
                        ReportCondition.getMaxUploadCount());
                break;
            case "/app_exit":
                // 退出时上报剩余数据
                ReportAgent.doReport(5,
                        ReportCondition.getMaxUploadCount());
                break;
            case "/query_data":
                // 查询数据库记录
                queryData();
                break;
            case "/report_data":
                // 触发上报动作
                reportData();
                break;
            default:
                break;
        }
        // Returns the same MIME type for every path, after any action has run.
        return "vnd.android.cursor.item/hb.android.userbehavior";
    }

    /**
     * 打印插入底层数据库的详细信息
     */
    private void printInfoWhenInstet(ContentValues values) {
        // print info for debug
        if (DebugSwitch.ON) {
            // Logging runs only with DebugSwitch.ON, because getCount is an extra database query.
            LogUtils.i(TAG, "bigdata insert successfully:" + values);
            LogUtils.i(TAG, "bigdata db count:" + ReportDao.getInstance().getCount());
        }
    }

    /**
     * 打印批量插入底层数据库的详细信息
     */
    private void printInfoWhenBulkInsert(ContentValues[] values) {
        // print info for debug
        if (DebugSwitch.ON) {
            for (int i = 0; i < values.length; i++) {
                LogUtils.i(TAG, "bigdata bulkInsert successfully:" + values[i]);
            }
            LogUtils.i(TAG, "bigdata db count:" + ReportDao.getInstance().getCount());
        }
    }

    private void queryData() {
        // Runs on a new thread so the getType caller is not blocked while every record is read and
        // logged.
        new Thread() {
            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                LogUtils.i(TAG, "database count:" + ReportDao.getInstance().getCount());
                List<DbRecord> list = ReportDao.getInstance().queryAll();
                // A null or empty result logs only the count, with no timing line.
                if (list != null && !list.isEmpty()) {
                    int i = 0;
                    for (DbRecord record : list) {
                        LogUtils.i(TAG, "[" + i + "]" + ":" + record);
                        ++i;
                    }
                    LogUtils.i(TAG, "spent time:" + (System.currentTimeMillis() - begin));
                }
            }
        }.start();
    }

    /**
     * Bypasses both the 30-second throttle and the period and boot checks, and reports at once
     * with the current mode.
     */
    private void reportData() {
        // 根据数据库中的数据进行一次上报
        ReportAgent.notifyReport(ReportCondition.getReportModeType());
    }

    // 收到心跳成功的广播后，触发上报
    public static class HeartbeatSuccessReceiver extends BroadcastReceiver {

        /**
         * Volatile, so a registration made on one thread is seen by calls on other threads.
         */
        volatile boolean registed;

        /**
         * Wall-clock ms of the last run; it starts at 0, so the first qualifying broadcast always
         * passes the hourly check.
         */
        long taskExecuteTime;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i(TAG, "bigdata receice action:" + action + ",pkgName:" + context.getPackageName());
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // Needs both the heartbeat action and a pending task; any other action also reaches
            // the "reportTask is null" log.
            if ("com.brirevan.sync.heartbeat_success".equals(action) && reportTask != null) {
                // For example, a run at 10:00 and a broadcast at 10:30 give 1,800,000 ms, below
                // 3,600,000, so the task stays pending.
                if (!DebugSwitch.ON && System.currentTimeMillis() - taskExecuteTime <
                                                                            REPORT_INTERVAL) {
                    LogUtils.e(TAG, "bigdata report task triggered by successful heartbeat " +
                            "must be once in 60 minutes");
                    return;
                }
                // The wakelock covers the run and is released in finally even if run throws; in
                // that case reportTask stays non-null.
                WakelockManager.acquireDefault(context);
                try {
                    LogUtils.d(TAG, "start execute bigdata report task");
                    // The time is stamped before running, so a failed run still starts the
                    // one-hour wait.
                    taskExecuteTime = System.currentTimeMillis();
                    reportTask.run();
                    reportTask = null;
                } finally {
                    WakelockManager.releaseDefault();
                }
            } else {
                LogUtils.d(TAG, "bigdata reportTask is null");
            }
        }

        // 可能被多次调用，只注册一次
        public void regist(Context context) {
            if (registed) {
                return;
            }

            // The flag is set before registerReceiver, so later calls return early even while
            // registration is in progress.
            registed = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brirevan.sync.heartbeat_success");
            context.registerReceiver(this, filter);
            LogUtils.d(TAG, "regist heartbeat success receiver in bigdata,pkgName:"
                    + context.getPackageName());
        }
    }

}
