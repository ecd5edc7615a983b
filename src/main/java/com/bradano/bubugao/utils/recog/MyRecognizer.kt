/*
 * Wraps Android's SpeechRecognizer and forwards its callbacks to an IRecogListener. Ready, speech
 * begin and speech end map one to one. Results become either the candidate array or a no-match
 * error, and errors pass their code with an empty message. start builds a recognize-speech intent
 * from a parameter map. stop, cancel and release map to stopListening, cancel and destroy, and the
 * instance is unusable after release.
 */
package com.bradano.bubugao.utils.recog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.bradano.bubugao.utils.recog.listener.IRecogListener

/**
 * 语音识别：使用系统的 SpeechRecognizer，结果交给 IRecogListener
 */
class MyRecognizer(context: Context, private val listener: IRecogListener) {

    /**
     * Created along with the object, so construction belongs on the main thread like the other
     * SpeechRecognizer calls.
     */
    private val recognizer: SpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)

    init {
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) = listener.onAsrReady()

            override fun onBeginningOfSpeech() = listener.onAsrBegin()

            override fun onEndOfSpeech() = listener.onAsrEnd()

            override fun onResults(results: Bundle?) {
                val list = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                // A missing or empty list goes through the error path with ERROR_NO_MATCH, so the
                // listener gets exactly one final callback from onResults either way.
                if (list.isNullOrEmpty()) listener.onAsrFinishError(SpeechRecognizer.ERROR_NO_MATCH, "没有识别结果")
                else listener.onAsrFinalResult(list.toTypedArray())
            }

            override fun onError(error: Int) = listener.onAsrFinishError(error, "")

            override fun onRmsChanged(rmsdB: Float) {}

            override fun onBufferReceived(buffer: ByteArray?) {}

            override fun onPartialResults(partialResults: Bundle?) {}

            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
    }

    /**
     * 开始识别，params 为识别参数（RecognizerIntent 的 extra）
     */
    fun start(params: Map<String, Any>) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        for ((key, value) in params) {
            // Only String, Int and Boolean values are copied into the intent; values of any other
            // type are dropped silently.
            when (value) {
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
            }
        }
        recognizer.startListening(intent)
    }

    fun stop() = recognizer.stopListening()

    fun cancel() = recognizer.cancel()

    fun release() = recognizer.destroy()
}
