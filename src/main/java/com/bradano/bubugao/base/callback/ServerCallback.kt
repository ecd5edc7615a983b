/*
 * Routes a Retrofit result to success or fail, then calls completion on every path. A missing body
 * turns the HTTP status code and message into an ErrThrowable, for example "500" for a server
 * error with no parsed body. A network failure goes to fail unchanged.
 */
package com.bradano.bubugao.base.callback

import android.content.Context
import com.bradano.bubugao.https.ErrThrowable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 统一回调：meta.res 不是 "00000" 时交给 fail，t 为带错误码的 ErrThrowable
 */
abstract class ServerCallback<T>(val context: Context?) : Callback<BaseBean<T>> {

    abstract fun success(call: Call<BaseBean<T>>, response: Response<BaseBean<T>>)

    abstract fun fail(call: Call<BaseBean<T>>, t: Throwable)

    abstract fun completion()

    override fun onResponse(call: Call<BaseBean<T>>, response: Response<BaseBean<T>>) {
        val meta = response.body()?.meta
        when {
            meta == null -> fail(call, ErrThrowable(response.code().toString(), response.message()))
            meta.res != "00000" -> fail(call, ErrThrowable(meta.res, meta.msg))
            else -> success(call, response)
        }
        completion()
    }

    override fun onFailure(call: Call<BaseBean<T>>, t: Throwable) {
        fail(call, t)
        completion()
    }
}
