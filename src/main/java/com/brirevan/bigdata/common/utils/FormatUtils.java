/*
 * Flattens a log to one line by dropping tabs and carriage returns and joining lines with " | ".
 * It then cuts the result to 4000 characters, and null gives an empty string.
 */
package com.brirevan.bigdata.common.utils;

public class FormatUtils {
    private static final int MAX_LOG_LENGTH = 4000;

    /**
     * 异常日志格式化为一行，过长时截断
     */
    public static String formatExceptionLog(String log) {
        if (log == null) {
            return "";
        }
        String line = log.replace("\t", "").replace("\r", "").replace("\n", " | ");
        return line.length() > MAX_LOG_LENGTH ? line.substring(0, MAX_LOG_LENGTH) : line;
    }
}
