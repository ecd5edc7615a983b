/*
 * Stage callbacks for one speech recognition run.
 */
package com.bradano.bubugao.utils.recog.listener

/**
 * 语音识别的回调
 */
interface IRecogListener {
    /** 可以开始说话 */
    fun onAsrReady()

    /** 检测到开始说话 */
    fun onAsrBegin()

    /** 说话结束，开始识别 */
    fun onAsrEnd()

    /** 识别结果，第一个最可信 */
    fun onAsrFinalResult(results: Array<String>)

    /**
     * errorMessage may be empty, as when MyRecognizer forwards a platform error code.
     */
    fun onAsrFinishError(errorCode: Int, errorMessage: String)
}
