/*
 * Adds Mandarin, one result and online preference to the inherited free-form default, each
 * overridable by saved settings.
 */
package com.bradano.bubugao.utils.voice

import android.speech.RecognizerIntent

/**
 * 在线识别：普通话，一条结果
 */
class OnlineRecogParams : CommonRecogParams() {
    init {
        defaults[RecognizerIntent.EXTRA_LANGUAGE] = "zh-CN"
        defaults[RecognizerIntent.EXTRA_MAX_RESULTS] = 1
        defaults[RecognizerIntent.EXTRA_PREFER_OFFLINE] = false
    }
}
