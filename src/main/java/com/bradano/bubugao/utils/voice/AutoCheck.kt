/*
 * Runs the pre-recognition checks in one call: a recognizer service exists, RECORD_AUDIO is
 * granted, a language model is set, and offline is preferred when enabled. Each failed check adds
 * a line to errors. Whoever handles the message reads them back through obtainErrorMessage on the
 * AutoCheck carried in obj.
 */
package com.bradano.bubugao.utils.voice

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.support.v4.content.ContextCompat

/**
 * 识别前的自动检查：识别服务、录音权限和参数，检查完发 what 为 100、obj 为自身的消息
 */
class AutoCheck(private val context: Context, private val handler: Handler, private val enableOffline: Boolean) {

    private val errors = mutableListOf<String>()

    fun checkAsr(params: Map<String, Any>) {
        // Cleared first, so repeated checks report only the latest run.
        errors.clear()
        if (!SpeechRecognizer.isRecognitionAvailable(context)) errors.add("设备没有可用的语音识别服务")
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) errors.add("没有录音权限")
        if (!params.containsKey(RecognizerIntent.EXTRA_LANGUAGE_MODEL)) errors.add("缺少参数 " + RecognizerIntent.EXTRA_LANGUAGE_MODEL)
        if (enableOffline && params[RecognizerIntent.EXTRA_PREFER_OFFLINE] != true) errors.add("没有开启离线识别")
        handler.obtainMessage(100, this).sendToTarget()
    }

    fun obtainErrorMessage(): String = if (errors.isEmpty()) "语音识别检查通过" else errors.joinToString("\n")
}
