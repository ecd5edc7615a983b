/*
 * Collects behavior events (app launch and exit, page stay times, clicks, custom events and
 * crashes) and stores each one as a ContentValues row through ShareHelper. init must run first: it
 * stores the BehaviorConfig in ConfigAgent and the application in ContextUtils, and saveEvent
 * drops events until then. Activity lifecycle callbacks track which activities are started, to
 * detect launch and exit, and record resume time to measure page durations. The signed-in user and
 * the shared config are read when an event is saved, so changes apply only to later events.
 * Builder assembles the BehaviorConfig passed to init.
 */
package com.brirevan.bigdata.collector;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.brirevan.bigdata.collector.config.BehaviorConfig;
import com.brirevan.bigdata.collector.config.ConfigAgent;
import com.brirevan.bigdata.collector.config.DeviceInfo;
import com.brirevan.bigdata.collector.config.FilterFunctionConfig;
import com.brirevan.bigdata.collector.config.FilterFunctionItem;
import com.brirevan.bigdata.collector.encapsulation.entity.attr.UserAttr;
import com.brirevan.bigdata.collector.encapsulation.entity.event.CustomEvent;
import com.brirevan.bigdata.collector.utils.AppUtils;
import com.brirevan.bigdata.common.constants.Constants;
import com.brirevan.bigdata.common.utils.ContextUtils;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.common.bigdata.Behavior;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 大数据行为收集：行为记录写入UserBehaviorProvider
 */
public class BehaviorCollector extends Behavior {
    private static final String TAG = "BehaviorCollector";
    /**
     * Created eagerly; the private constructor makes getInstance the only source.
     */
    private static final BehaviorCollector INSTANCE = new BehaviorCollector();
    private final Gson gson = new Gson();
    /**
     * Weak keys, so the set doesn't keep activities reachable; when it is empty, no activity is
     * started.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * One value shared by all activities: the most recent resume, read by the next pause.
     */
    private long resumeTime;
    private boolean crashHandlerSet;
    private UserAttr userAttr;
    /**
     * Set when an activity stops for a configuration change and cleared by the next start, so a
     * rotation counts as neither an exit nor a launch.
     */
    private boolean changingConfigurations;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            //第一个页面可见时为应用启动(旋转等配置变化重建的页面除外)
            if (startedActivities.isEmpty() && !changingConfigurations) {
                ShareHelper.getInstance().sendAction("app_launch");
            }
            changingConfigurations = false;
            startedActivities.add(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            //最后一个页面不可见时为应用退出(旋转等配置变化重建页面时除外)
            changingConfigurations = activity.isChangingConfigurations();
            // remove returns false for an activity that isn't in the set, so an unmatched stop
            // can't trigger an exit. For example, when the only activity rotates, its stop sets
            // the flag and empties the set but sends no exit, and the new instance's start sees
            // the flag and sends no launch.
            if (startedActivities.remove(activity) && startedActivities.isEmpty() && !changingConfigurations) {
                // The session is cleared before the exit action is sent.
                SessionAgent.clean();
                ShareHelper.getInstance().sendAction("app_exit");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // elapsedRealtime is monotonic, so wall-clock changes don't distort durations.
            resumeTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (ConfigAgent.getBehaviorConfig().activityDurationTrack) {
                // Milliseconds between the last resume and this pause; for example, a resume at
                // 10,000 and a pause at 25,500 give "15500".
                String duration = String.valueOf(SystemClock.elapsedRealtime() - resumeTime);
                // The function name is the simple class name, and the activity name is the full
                // class name.
                saveEvent(Constants.EVENT_PAGE, activity.getClass().getSimpleName(), null, activity.getClass().getName(), duration, null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static BehaviorCollector getInstance() {
        return INSTANCE;
    }

    private BehaviorCollector() {
    }

    /**
     * 初始化：保存配置，监听页面生命周期（启动、退出、页面时长），按配置收集崩溃日志
     */
    public void init(BehaviorConfig config) {
        ContextUtils.init(config.application);
        Constants.isDebug = config.debugMode;
        Constants.deviceType = config.deviceType;
        ConfigAgent.setBehaviorConfig(config);
        // Unregistering first keeps repeated init calls from registering the callbacks twice.
        config.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        config.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // The flag installs the crash handler at most once, however often init runs.
        if (config.enableCrash && !crashHandlerSet) {
            crashHandlerSet = true;
            // The previous default handler is kept so that it still runs after the crash is saved.
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    // Saved on the crashing thread before the previous handler runs, with the
                    // thread name as the activity name and the stack trace as the value.
                    saveEvent(Constants.EVENT_EXCEPTION, DeviceInfo.CRASH_INFO, null, thread.getName(), Log.getStackTraceString(e), null);
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, e);
                    }
                }
            });
        }
    }

    /**
     * 设置不收集的功能点，格式：{"k":"...","v":"[{\"functionName\":\"...\",\"packageName\":\"...\"}]"}
     */
    public void setFilterFunctions(String filterJson) {
        BehaviorConfig config = ConfigAgent.getBehaviorConfig();
        Map<String, Boolean> map = new HashMap<>();
        try {
            FilterFunctionConfig filter = gson.fromJson(filterJson, FilterFunctionConfig.class);
            // v is itself a JSON string holding the item array, so it is parsed a second time.
            for (FilterFunctionItem item : gson.fromJson(filter.getV(), FilterFunctionItem[].class)) {
                // Keys are package+function, and an empty package uses hostAppId; for example, an
                // empty package, function share and host a.b give a.b+share.
                String pkgName = TextUtils.isEmpty(item.getPackageName()) ? config.hostAppId : item.getPackageName();
                map.put(pkgName + "+" + item.getFunctionName(), true);
            }
        } catch (Exception e) {
            // Any failure, including null input or a missing v that leaves nothing to iterate,
            // keeps the previous filter map.
            LogUtils.e(TAG, "过滤配置解析失败:" + filterJson);
            return;
        }
        // The new map replaces the previous one entirely instead of merging with it.
        config.collectFilterConfig.setFilterFunctionItemMap(map);
    }

    public void setChannelId(String appId, String channel) {
        // Written into the shared config, so only events saved afterwards carry the new values.
        ConfigAgent.getBehaviorConfig().appId = appId;
        ConfigAgent.getBehaviorConfig().channel = channel;
    }

    @Override
    public void clickEvent(Context context, String businessId, String sceneId, HashMap<String, String> attrs) {
        // The context's class name is recorded as the activity name.
        saveEvent(Constants.EVENT_CLICK, businessId, sceneId, context.getClass().getName(), null, attrs);
    }

    public void customEvent(CustomEvent event) {
        saveEvent(Constants.EVENT_CUSTOM, event.functionName, null, null, null, event.getExtend());
    }

    @Override
    public void userSingIn(Context ctx, UserAttr userInfo) {
        // Kept until sign-out; saveEvent adds its user id, name and phone number to each event.
        userAttr = userInfo;
    }

    @Override
    public void userSingOut(Context ctx) {
        // Later events carry no user fields.
        userAttr = null;
    }

    private void saveEvent(int eventType, String functionName, String moduleDetail, String activityName, String trigValue, Map<String, String> extend) {
        Application app = ContextUtils.getContext();
        // Before init there is no application, so the event is logged and dropped.
        if (app == null) {
            LogUtils.e(TAG, "行为收集未初始化，不记录:" + functionName);
            return;
        }
        BehaviorConfig config = ConfigAgent.getBehaviorConfig();
        ContentValues values = new ContentValues();
        values.put("machineId", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        values.put("osVer", Build.VERSION.RELEASE);
        values.put("brand", Build.BRAND);
        values.put("innerModel", Build.MODEL);
        // Reading userAttr once means all three user fields come from the same object.
        UserAttr user = userAttr;
        if (user != null) {
            values.put("userId", user.getUserId());
            values.put("userName", user.getUserName());
            values.put("phoneNum", user.getPhoneNum());
        }
        values.put("appId", config.appId);
        values.put("channel", config.channel);
        values.put("appVer", AppUtils.getVersionName(app));
        values.put("moduleName", AppUtils.getModuleName(app));
        values.put("packageName", config.hostAppId);
        values.put("functionName", functionName);
        values.put("eventType", eventType);
        values.put("moduleDetail", moduleDetail);
        values.put("activityName", activityName);
        // Locale.US keeps the digits ASCII, and the time includes milliseconds.
        values.put("trigTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        values.put("trigValue", trigValue);
        values.put("sessionId", SessionAgent.getSessionId());
        // A missing extend map is stored as an empty string; otherwise the map is stored as JSON.
        values.put("extend", extend == null ? "" : gson.toJson(extend));
        ShareHelper.getInstance().insert(values);
    }

    public static class Builder {
        private final BehaviorConfig config = new BehaviorConfig();

        public Builder(Application application) {
            config.application = application;
            // hostAppId defaults to the package name until setHostAppId overrides it.
            config.hostAppId = application.getPackageName();
        }

        public Builder setHostAppId(String hostAppId) {
            config.hostAppId = hostAppId;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            config.deviceType = deviceType;
            return this;
        }

        public Builder openActivityDurationTrack(boolean open) {
            config.activityDurationTrack = open;
            return this;
        }

        public Builder setDebugMode(boolean debug) {
            config.debugMode = debug;
            return this;
        }

        public Builder enableCrash(boolean enable) {
            config.enableCrash = enable;
            return this;
        }

        /**
         * Returns the builder's own config object, so later setter calls on this builder still
         * change it.
         */
        public BehaviorConfig build() {
            return config;
        }
    }
}
