/*
 * Input that cannot be parsed comes back as its text, and null as empty; toPlainString prints
 * 100.00 as 100 rather than 1E+2.
 */
package com.bradano.bubugao.utils

object NumberUtils {

    /**
     * 去掉小数末尾多余的 0：10.00 -> 10，9.50 -> 9.5
     */
    fun nicelyFmt(value: Any?): String {
        val number = value?.toString()?.trim()?.toBigDecimalOrNull() ?: return value?.toString().orEmpty()
        return number.stripTrailingZeros().toPlainString()
    }
}
