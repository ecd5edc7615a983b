/*
 * A name with no dot, or with its only dot at index 0 such as .nomedia, comes back unchanged.
 */
package com.bradano.bubugao.utils

object StringUtils {

    /**
     * 去掉文件名的扩展名：1.体验视频.mp4 -> 1.体验视频
     */
    fun getNameWithoutEx(name: String?): String? {
        if (name.isNullOrBlank()) return name
        val index = name.lastIndexOf('.')
        return if (index > 0) name.substring(0, index) else name
    }
}
