/*
 * Formats times for display: today and tomorrow as yyyy-MM-dd, a time value as a date, and a time
 * as a label relative to now. toMillis accepts epoch milliseconds as a number or numeric string,
 * or text in one of three date formats. When the input can't be read, callers fall back to the
 * input's own text.
 */
package com.bradano.bubugao.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {

    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    fun getTodayDate(): String = format(Date(), "yyyy-MM-dd")

    fun getTomorrowDate(): String {
        val calendar = Calendar.getInstance()
        // Adding to DAY_OF_MONTH rolls over month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        return format(calendar.time, "yyyy-MM-dd")
    }

    /**
     * 时间（毫秒数或 yyyy-MM-dd HH:mm:ss）格式化为 yyyy-MM-dd
     */
    fun getFormatTimeYMD(time: Any?): String {
        // Unreadable input comes back as its own text; null becomes an empty string.
        val millis = toMillis(time) ?: return time?.toString().orEmpty()
        return format(Date(millis), "yyyy-MM-dd")
    }

    /**
     * 友好的时间：刚刚、几分钟前、几小时前、昨天、日期
     */
    fun getFriendlyTimeSpanByNow(time: Any?): String {
        val millis = toMillis(time) ?: return time?.toString().orEmpty()
        val span = System.currentTimeMillis() - millis
        // Local midnight today, used to separate same-day hours from yesterday.
        val todayBegin = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return when {
            // Times in the future show the full date and minute.
            span < 0 -> format(Date(millis), "yyyy-MM-dd HH:mm")
            span < MINUTE -> "刚刚"
            // Minutes are rounded down: a span of 150,000 ms gives 2分钟前.
            span < HOUR -> "${span / MINUTE}分钟前"
            // Reached only when the span is at least an hour, so a time earlier today shows whole
            // hours, rounded down.
            millis >= todayBegin -> "${span / HOUR}小时前"
            // Times on the previous calendar day show the yesterday label with the clock time.
            millis >= todayBegin - DAY -> format(Date(millis), "昨天 HH:mm")
            else -> format(Date(millis), "yyyy-MM-dd")
        }
    }

    /**
     * A new formatter is made on each call, so no SimpleDateFormat instance is shared between
     * threads.
     */
    private fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(date)

    private fun toMillis(time: Any?): Long? {
        if (time is Number) return time.toLong()
        val text = time?.toString()?.trim()
        if (text.isNullOrEmpty()) return null
        text.toLongOrNull()?.let { return it }
        // The longest pattern goes first because parse reads only a prefix: the date-only pattern
        // would accept a full timestamp and drop its time.
        for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            try {
                // A parse failure throws, and the next pattern is tried.
                return SimpleDateFormat(pattern, Locale.CHINA).parse(text)!!.time
            } catch (e: Exception) {
            }
        }
        return null
    }
}
