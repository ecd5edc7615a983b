/*
 * Formats a count of seconds as zero-padded hours, minutes and seconds; 3725 gives 01:02:05.
 */
package com.bradano.bubugao.upnp.utils;

import java.util.Locale;

public class TimeUtils {

    /** 秒数格式化为 HH:mm:ss */
    public static String formatTimeHHmmss(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
