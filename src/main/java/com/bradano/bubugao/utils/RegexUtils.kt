/*
 * Matches 11 digits that start with 1 and a second digit from 3 to 9; 12345678901 fails on its
 * second digit, and null is false.
 */
package com.bradano.bubugao.utils

object RegexUtils {

    private val MOBILE_EXACT = Regex("^1[3-9]\\d{9}$")

    /**
     * 是否为 11 位手机号
     */
    fun isMobileExact(input: CharSequence?): Boolean {
        return input != null && MOBILE_EXACT.matches(input)
    }
}
