/*
 * Status values sent by MessageStatusRecogListener, one for each listener callback.
 */
package com.bradano.bubugao.utils.recog;

/**
 * 语音识别的状态码，随 Message.what 发给界面
 */
public interface IStatus {
    int STATUS_READY = 3;
    int STATUS_SPEAKING = 4;
    int STATUS_RECOGNITION = 5;
    int STATUS_FINISHED = 6;
}
