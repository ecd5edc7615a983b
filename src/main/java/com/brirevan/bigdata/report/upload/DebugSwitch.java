/*
 * Global flag; when true, SystemEventReceiver skips its ten-minute report interval.
 */
package com.brirevan.bigdata.report.upload;

public class DebugSwitch {
    public static boolean ON = false;
}
