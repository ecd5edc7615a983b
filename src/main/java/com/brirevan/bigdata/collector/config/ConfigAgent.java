/*
 * Holds one shared BehaviorConfig: getBehaviorConfig() lazily builds a default instance on first
 * use, while setBehaviorConfig() replaces it and then calls saveConfig(), which has an empty body.
 */
package com.brirevan.bigdata.collector.config;

import com.brirevan.bigdata.common.utils.LogUtils;

public class ConfigAgent {

    private static final String TAG = ConfigAgent.class.getName();

    private static BehaviorConfig mConfig;

    private ConfigAgent() {

    }

    /**
     * 获取行为配置
     * @return config
     */
    public static BehaviorConfig getBehaviorConfig() {
        if (mConfig == null) {
            mConfig = new BehaviorConfig();
        }
        return mConfig;
    }

    /**
     * 设置收集配置
     * @param config config
     */
    public static void setBehaviorConfig(BehaviorConfig config) {
        // A null config is only logged and ignored, so the previous or default instance stays in
        // place.
        if (config == null) {
            LogUtils.e(TAG, "02010605");
            return;
        }
        mConfig = config;
        saveConfig();
    }

    /**
     * 收集配置的本地持久化，当前为空实现
     */
    public static void saveConfig() {
    }
}
