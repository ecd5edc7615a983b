/*
 * Creates one Retrofit for the app when the object is first used. It pairs the base URL from
 * resources and Gson conversion with an OkHttp client that stamps a token header on each request.
 */
package com.bradano.bubugao.https

import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitUtils {

    // 每个请求都在请求头 token 中带上当前登录用户的 token
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // The token is read on each request, so a later login takes effect; a null token adds
            // no header.
            AppApplication.token?.let { request.header("token", it) }
            chain.proceed(request.build())
        }
        .build()

    @JvmField
    val instance: Retrofit? = Retrofit.Builder()
        .baseUrl(AppApplication.applicationContext().getString(R.string.base_url))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun getInstance() = instance
}
