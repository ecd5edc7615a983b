package com.brirevan.bigdata.report.util;

import android.content.Context;

import d.d.b.a_2;

public class CustomUtil {
    private static final String TAG = "CustomUtil";

    /**
     * 判断上报模式能否执行本次上报：上下文不为空、模式已开启、上报类型与模式一致
     *
     * @return true 不执行上报
     */
    public static boolean judgeParamsNull(Context context, boolean isOpen, String modeName, int modeType, int reportPolicy) {
        if (context == null) {
            a_2.e(TAG, modeName + ":上下文为空");
            return true;
        }
        if (!isOpen) {
            a_2.e(TAG, modeName + ":上报模式未开启");
            return true;
        }
        if (modeType != reportPolicy) {
            a_2.a(TAG, modeName + ":上报类型" + reportPolicy + "不属于当前模式" + modeType);
            return true;
        }
        return false;
    }
}
