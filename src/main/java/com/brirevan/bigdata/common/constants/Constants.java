/*
 * Holds the global debug and device-type settings, plus the numeric codes for click, page, custom
 * and exception events.
 */
package com.brirevan.bigdata.common.constants;

public class Constants {
    /**
     * 调试模式，打印更多日志
     */
    public static boolean isDebug = false;
    /**
     * 设备类型，手机为"phone"
     */
    public static String deviceType = "phone";

    /**
     * 行为类别
     */
    public static final int EVENT_CLICK = 1;
    public static final int EVENT_PAGE = 2;
    public static final int EVENT_CUSTOM = 3;
    public static final int EVENT_EXCEPTION = 9;
}
