package com.bradano.bubugao.https

/**
 * 服务端返回的业务错误：code 为 meta.res，message 为 meta.msg
 */
class ErrThrowable(val code: String, message: String?) : Throwable(message)
