/*
 * Takes today's date in the device's default time zone and appends a fixed midnight time.
 */
package com.bradano.bubugao.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * 今天开始的时间，yyyy-MM-dd 00:00:00
     */
    fun getDayBegin(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()) + " 00:00:00"
    }
}
