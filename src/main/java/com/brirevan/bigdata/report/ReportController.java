/*
 * Singleton that runs the reporting pipeline, plus a Builder that fills in its configuration. init
 * stores a ReportConfig in ConfigAgent and sets up the database. doReport then checks the context,
 * the stop flag and the on/off switch, asks ReportFactory for the mode matching ReportCondition's
 * mode type, and hands it the configured sort. doReportRealTime skips the stop flag and always
 * uses a RealTimeMode with upload type 4. Several Builder setters initialize report modes
 * immediately, so setReportModeType has to be called before setFixTime, setReportPeriodicity or
 * setReportQuantity for those to have any effect.
 */
package com.brirevan.bigdata.report;

import android.support.annotation.NonNull;

import com.bradano.bubugao.R;
import com.brirevan.bigdata.common.constants.Constants;
import com.brirevan.bigdata.common.db.DatabaseConfig;
import com.brirevan.bigdata.common.utils.ContextUtils;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.common.utils.SharedPrefUtils;
import com.brirevan.bigdata.report.analysis.conditions.PriorityCondition;
import com.brirevan.bigdata.report.analysis.conditions.TimeCondition;
import com.brirevan.bigdata.report.analysis.conditions.TypeCondition;
import com.brirevan.bigdata.report.analysis.interfaces.ISort;
import com.brirevan.bigdata.report.analysis.sort.SortByPriority;
import com.brirevan.bigdata.report.analysis.sort.SortByTime;
import com.brirevan.bigdata.report.analysis.sort.SortByType;
import com.brirevan.bigdata.report.analysis.sort.SortMode;
import com.brirevan.bigdata.report.config.ConfigAgent;
import com.brirevan.bigdata.report.config.ReportConfig;
import com.brirevan.bigdata.report.control.interfaces.IReportMode;
import com.brirevan.bigdata.report.control.mode.RealTimeMode;
import com.brirevan.bigdata.report.control.mode.config.FixedTimeModeConfig;
import com.brirevan.bigdata.report.control.mode.config.PeriodicityModeConfig;
import com.brirevan.bigdata.report.control.mode.config.QuantifyModeConfig;
import com.brirevan.bigdata.report.control.mode.config.ReportFactory;
import com.brirevan.bigdata.report.db.BigDataDatabaseHelper;
import com.brirevan.bigdata.report.util.ReportCondition;

import java.util.ArrayList;
import java.util.List;

public class ReportController {
    private static final String TAG = "ReportController";
    /**
     * Created lazily by getInstance and then shared by every caller, including ReportAgent.
     */
    private static ReportController sInstance;
    private IReportMode mReportMode;
    private int modeType;
    /**
     * When true, doReport does nothing. It is set by cancelReport and cleared by notifyReport in
     * ReportAgent.
     */
    private boolean stopReport;

    private ReportController() {

    }

    /**
     * @return 获取单例对象
     */
    public static ReportController getInstance() {
        // The outer null check avoids taking the lock on every call. The inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (sInstance == null) {
            synchronized (ReportController.class) {
                if (sInstance == null) {
                    sInstance = new ReportController();
                }
            }
        }
        return sInstance;
    }




    /**
     * 上报操作
     */
    protected void doReport(int uploadType, int uploadCount) {

        if (ContextUtils.isEmpty()) {
            if (Constants.isDebug) {
                LogUtils.e(TAG, "获取上下文失败");
            }
            return;
        }

        /*已停止上传时不执行上报*/
        if (stopReport) {
            LogUtils.e("bigdata stopReport was true,do not do report task");
            return;
        }

        /*获取DA上报开关状态，如果SharedPrefUtil没有存储，则使用配置中的值*/
        boolean usable = SharedPrefUtils.getInstance().getKeyBooleanValue("report_usable", ConfigAgent.getReportConfig().usable);
        // The stored report_usable preference wins over the config's usable flag, which is only
        // the fallback when nothing is stored.
        if (!usable) {
            if (Constants.isDebug) {
                LogUtils.e(TAG, "DA上报模块已关闭");
            }
            return;
        }
        // A new mode object is created for the current mode type on each call, and openMode(true)
        // is called on it before the report runs.
        IReportMode mode = ReportFactory.createMode(ReportCondition.getReportModeType());
        mode.openMode(true);
        LogUtils.d("bigdata doReport");
        // The sort passed here is whatever the Builder's setSort last put into the config.
        mode.doReport(ContextUtils.getContext(), ConfigAgent.getReportConfig().sort, uploadType, uploadCount);
    }


    /**
     * 实时上传日志
     */
    protected synchronized void doReportRealTime() {
        // Only the config's usable flag is checked here, not the stored report_usable preference
        // that doReport reads.
        if (!ConfigAgent.getReportConfig().usable) {
            if (Constants.isDebug) {
                LogUtils.e(TAG, "DA上报模块已关闭");
            }
            return;
        }

        if (ContextUtils.isEmpty()) {
            LogUtils.e(TAG, "02040102");
            return;
        }

        RealTimeMode mode = new RealTimeMode();
        // The flag is set before doReport. The upload type is the fixed value 4 and the count is
        // ReportCondition's maximum.
        mode.setIgnoreCurrentMode(true);
        mode.doReport(ContextUtils.getContext(), ConfigAgent.getReportConfig().sort, 4, ReportCondition.getMaxUploadCount());
    }


    /**
     * 初始化，传入配置
     *
     * @param config
     */
    public void init(@NonNull ReportConfig config) {
        // Without a context, nothing is stored: the config is not saved and no database is
        // created.
        if (ContextUtils.isEmpty()) {
            LogUtils.e(TAG, "02040101");
            return;
        }
        ConfigAgent.setReportConfig(config);
        // Release builds pass true as the second argument and debug builds pass false, while the
        // debug flag itself is the third argument.
        DatabaseConfig.getInstance().init(ContextUtils.getContext(), !Constants.isDebug, Constants.isDebug);

        // createDatabase runs after DatabaseConfig has been initialized with the same context.
        BigDataDatabaseHelper.getInstance().createDatabase(ContextUtils.getContext());
    }


    /**
     * Protected so that ReportAgent, in the same package, can read and set the flag while outside
     * code cannot.
     */
    protected boolean isStopReport() {
        return stopReport;
    }

    protected void setStopReport(boolean stopReport) {
        this.stopReport = stopReport;
    }


    /**
     * Each setter returns the builder for chaining. The setters write straight into the config
     * object taken at construction, so build() returns that already-changed object.
     */
    public final static class Builder {
        private final ReportConfig mBuildConfig;

        public Builder() {
            // The builder edits the ReportConfig object that ConfigAgent returns at the moment the
            // builder is created.
            mBuildConfig = ConfigAgent.getReportConfig();
        }

        public ReportConfig build() {
            return mBuildConfig;
        }

        /**
         * @param report 是否开启上报模块
         * @return
         */
        public Builder enableReport(boolean report) {
            // This value is the fallback for doReport when no report_usable preference is stored,
            // and the only switch doReportRealTime checks.
            mBuildConfig.usable = report;
            return this;
        }

        /**
         * 设置为是否允许上传是移动网络，如果为true，则上传时，移动网络也会上传
         *
         * @param allowMobile2G
         * @return
         */
        public Builder setAllowMobile2G(boolean allowMobile2G) {
            mBuildConfig.isAllowMobile2G = allowMobile2G;
            return this;
        }

        /**
         * 设置上报的具体时间，仅对模式0有效
         */
        public Builder setFixTime(int hourOfDay, int minute, int second) {
            // Does nothing unless the mode type is already 0. When it applies, the mode is
            // initialized right here rather than at build().
            if (ReportCondition.getReportModeType() == 0) {
                FixedTimeModeConfig config = new FixedTimeModeConfig();
                config.setHour(hourOfDay);
                config.setMinute(minute);
                config.setSecond(second);
                IReportMode mode = ReportFactory.createMode(0);
                mode.initMode(ContextUtils.getContext(), config);
            }

            return this;
        }

        /**
         * 仅wifi模式，如果为true，则移动网络不会进行上传
         *
         * @param onlyWifi
         * @return
         */
        public Builder setOnlyWifi(boolean onlyWifi) {
            mBuildConfig.isOnlyWifi = onlyWifi;
            return this;
        }

        /**
         * @param inTest 是否为测试环境
         * @return
         */
        public Builder setReportEnvironment(boolean inTest) {
            if (inTest) {
                // Both URLs come from string resources, so a context must already be available
                // through ContextUtils.
                mBuildConfig.netEnvironment = ContextUtils.getContext().getString(R.string.bigdata_report_test_url);
            } else {
                mBuildConfig.netEnvironment = ContextUtils.getContext().getString(R.string.bigdata_report_url);
            }
            return this;
        }

        /**
         * 设置上报模式，模式0、1、3需通过对应方法另行设置配置参数，其它模式使用默认配置初始化
         *
         * @param modeType 上报模式
         * @return
         */
        public Builder setReportModeType(int modeType) {

            // The mode type is stored in ReportCondition first. Modes 0, 1 and 3 are left
            // uninitialized here because their own setters supply the config. Any other value is
            // initialized at once with ReportFactory's default config for that type.
            ReportCondition.setReportModeType(modeType);
            if (modeType != 3 && modeType != 1 && modeType != 0) {
                IReportMode mode = ReportFactory.createMode(modeType);
                mode.initMode(ContextUtils.getContext(),ReportFactory.createConfig(modeType));
            }
            return this;
        }

        /**
         * 设置上报的周期值，仅对模式1有效
         */
        public Builder setReportPeriodicity(long periodicity) {
            // Ignored unless setReportModeType(1) was called earlier.
            if(ReportCondition.getReportModeType()== 1){
                PeriodicityModeConfig config = new PeriodicityModeConfig();
                config.setModeValue(periodicity);
                IReportMode mode = ReportFactory.createMode(1);
                mode.initMode(ContextUtils.getContext(),config);
            }
            return this;
        }

        /**
         * 设置达到多少条上报一次,仅对模式3有效
         *
         * @param quantity
         * @return
         */
        public Builder setReportQuantity(long quantity) {
            // Ignored unless setReportModeType(3) was called earlier.
            if(ReportCondition.getReportModeType() == 3){

                QuantifyModeConfig config = new QuantifyModeConfig();
                config.setQuantity(quantity);
                IReportMode mode = ReportFactory.createMode(3);
                mode.initMode(ContextUtils.getContext(),config);
            }

            return this;
        }


        /**
         * @param reportTip 是否开启上传时进行上传时上传日志的提示
         * @return
         */
        public Builder setReportTip(boolean reportTip) {
            mBuildConfig.isReportTip = reportTip;
            return this;
        }


        /**
         * 设置数据库查询日志时使用的排序条件：2按类型，1按时间，其它按优先级；
         * 类型和时间参数以"|"分隔
         */
        public Builder setSort(int sortType, String args) {
            ISort sort;
            // For the type sort, args "1|5" gives types [1, 5]. Parts that do not parse are
            // skipped, so "1|x" gives [1]. An empty result makes TypeCondition.getType return
            // ALL_DATA.
            if (sortType == SortMode.EVENT_TYPE) {
                List<Integer> types = new ArrayList<>();
                String[] array = args.split("\\|");
                if (array.length > 0) {
                    for (int i = 0; i < array.length; i++) {
                        try {
                            types.add(Integer.parseInt(array[i]));
                        } catch (Exception e) {
                            if (Constants.isDebug) {
                                LogUtils.e(TAG, "传入的类型非法");
                            }
                        }
                    }
                }
                TypeCondition typeCondition = new TypeCondition();
                typeCondition.setEventType(types);
                sort = new SortByType(typeCondition);
            } else if (sortType == SortMode.TRIGGER_TIME) {

                TimeCondition timeCondition = new TimeCondition();
                String[] array = args.split("\\|");
                // Only exactly three parts are used, read as from, to and time in millis, for
                // example "1000|2000|1500". Any other count leaves the condition at its defaults.
                // A parse failure stops partway, so "1000|x|1500" sets only the from value.
                if (array.length == 3) {
                    try {
                        timeCondition.setFromMillis(Long.parseLong(array[0]));
                        timeCondition.setToMillis(Long.parseLong(array[1]));
                        timeCondition.setTimeInMillis(Long.parseLong(array[2]));
                    } catch (Exception e) {
                        if (Constants.isDebug) {
                            LogUtils.e(TAG, "传入的时间戳异常");
                        }
                    }
                }

                sort = new SortByTime(timeCondition);
            } else {
                // Any other sortType falls back to priority. A non-numeric args leaves the
                // priority at DEFAULT_VALUE, so the condition reports ALL_DATA.
                PriorityCondition condition = new PriorityCondition();
                try {
                    condition.setPriority(Integer.parseInt(args));

                } catch (Exception e) {
                    if (Constants.isDebug) {
                        LogUtils.d(TAG, "传入优先级参数非法");
                    }
                }

                sort = new SortByPriority(condition);
            }
            mBuildConfig.sort = sort;
            return this;
        }
    }
}
