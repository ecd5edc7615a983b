/*
 * Builds a recognition parameter map by copying defaults, then overriding each default key found
 * in the given SharedPreferences; saved keys that are not in defaults are ignored.
 */
package com.bradano.bubugao.utils.voice

import android.content.SharedPreferences
import android.speech.RecognizerIntent

/**
 * 语音识别参数：默认值可被设置（SharedPreferences）中的同名项覆盖
 */
open class CommonRecogParams {

    protected val defaults = mutableMapOf<String, Any>(RecognizerIntent.EXTRA_LANGUAGE_MODEL to RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

    fun fetch(sp: SharedPreferences): Map<String, Any> {
        val params = HashMap(defaults)
        val saved = sp.all
        for (key in defaults.keys) {
            saved[key]?.let { params[key] = it }
        }
        return params
    }
}
