/*
 * Shared check that the report modes run before reporting; it returns true, meaning skip, at the
 * first condition that fails.
 */
package com.brirevan.bigdata.report.util;

import android.content.Context;

import com.brirevan.bigdata.common.utils.LogUtils;

public class CustomUtil {
    private static final String TAG = "CustomUtil";

    /**
     * 判断上报模式能否执行本次上报：上下文不为空、模式已开启、上报类型与模式一致
     *
     * @return true 不执行上报
     */
    public static boolean judgeParamsNull(Context context, boolean isOpen, String modeName, int modeType, int reportPolicy) {
        // Conditions are checked in order, so a null context is reported before a closed mode.
        if (context == null) {
            LogUtils.e(TAG, modeName + ":上下文为空");
            return true;
        }
        if (!isOpen) {
            LogUtils.e(TAG, modeName + ":上报模式未开启");
            return true;
        }
        // A policy that belongs to another mode is logged at debug level, while the two checks
        // above log as errors.
        if (modeType != reportPolicy) {
            LogUtils.d(TAG, modeName + ":上报类型" + reportPolicy + "不属于当前模式" + modeType);
            return true;
        }
        return false;
    }
}
