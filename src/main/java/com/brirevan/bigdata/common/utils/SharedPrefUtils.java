/*
 * Reads and writes the private preferences file named bigdata through one shared instance, looking
 * the file up through ContextUtils on each call. ContextUtils.init must run first, because a null
 * context makes every call here throw.
 */
package com.brirevan.bigdata.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 大数据模块的本地存储
 */
public class SharedPrefUtils {
    private static final SharedPrefUtils INSTANCE = new SharedPrefUtils();

    public static SharedPrefUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getSp() {
        return ContextUtils.getContext().getSharedPreferences("bigdata", Context.MODE_PRIVATE);
    }

    public boolean getKeyBooleanValue(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public long getKeyLongValue(String key, long defValue) {
        return getSp().getLong(key, defValue);
    }

    public void saveKeyLongValue(String key, long value) {
        // apply writes to disk in the background, so the value may not be on disk yet when this
        // returns.
        getSp().edit().putLong(key, value).apply();
    }
}
