package com.bradano.bubugao.base.callback

/**
 * 接口返回：meta.res 为 "00000" 时成功，data 为业务数据
 */
data class BaseBean<T>(val meta: Meta, val data: T) {

    data class Meta(val res: String, val msg: String)
}
