/*
 * Wraps the JPush alias and tag calls in one shared instance, giving each request a fresh sequence
 * number from a counter that starts at 0, so the first call sends 1.
 */
package com.bradano.bubugao.jpush

import cn.jpush.android.api.JPushInterface
import com.bradano.bubugao.AppApplication

/**
 * 极光推送：别名为用户 id，标签为开启的推送渠道
 */
class MessagePushUtils private constructor() {
    private var sequence = 0

    fun setAlias(alias: String) {
        JPushInterface.setAlias(AppApplication.applicationContext(), ++sequence, alias)
    }

    fun addTags(tags: MutableSet<String>?) {
        // Null or empty sets return early without consuming a sequence number.
        if (tags.isNullOrEmpty()) return
        JPushInterface.addTags(AppApplication.applicationContext(), ++sequence, tags)
    }

    fun deleteTags(tags: MutableSet<String>?) {
        if (tags.isNullOrEmpty()) return
        JPushInterface.deleteTags(AppApplication.applicationContext(), ++sequence, tags)
    }

    companion object {
        private val instance = MessagePushUtils()

        @JvmStatic
        fun getInstance(): MessagePushUtils = instance
    }
}
