/*
 * Turns recognition callbacks into Handler messages whose what is an IStatus code.
 */
package com.bradano.bubugao.utils.recog.listener

import android.os.Handler
import com.bradano.bubugao.utils.recog.IStatus

/**
 * 把识别的状态和结果通过 Handler 发给界面：识别结束时 arg2 为 1，obj 为结果文字或错误信息
 */
class MessageStatusRecogListener(private val handler: Handler) : IRecogListener {

    override fun onAsrReady() = send(IStatus.STATUS_READY)

    override fun onAsrBegin() = send(IStatus.STATUS_SPEAKING)

    override fun onAsrEnd() = send(IStatus.STATUS_RECOGNITION)

    /**
     * Sends only the first candidate, or an empty string when there is none.
     */
    override fun onAsrFinalResult(results: Array<String>) = send(IStatus.STATUS_FINISHED, results.firstOrNull().orEmpty())

    override fun onAsrFinishError(errorCode: Int, errorMessage: String) =
        send(IStatus.STATUS_FINISHED, "识别错误, 错误码：$errorCode $errorMessage")

    private fun send(status: Int, result: String? = null) {
        val msg = handler.obtainMessage(status)
        if (result != null) {
            // An arg2 of 1 marks a message that carries text in obj; status-only messages keep the
            // defaults of 0 and null.
            msg.arg2 = 1
            msg.obj = result
        }
        handler.sendMessage(msg)
    }
}
