package com.bradano.bubugao

import android.app.Application
import android.content.Context
import com.bradano.bubugao.utils.ShareUtil

class AppApplication : Application() {

    // 渠道号
    val channel: String
        get() = Companion.channel

    override fun onCreate() {
        super.onCreate()
        context = this
        // 恢复上次登录的用户
        val shareUtil = ShareUtil(this)
        AppApplication.userId = shareUtil.getUserId("user_id")
        AppApplication.token = shareUtil.getToken("token")
        AppApplication.userType = shareUtil.getUserType("user.type")
    }

    companion object {
        private lateinit var context: Context

        val channel = "official"

        @JvmField
        var userId: String? = null
        @JvmField
        var token: String? = null
        var userType: String? = null
        var avatar: String? = null
        var nickname: String? = null
        var shopCarNum = 0

        fun getUserId() = userId

        fun setUserId(id: String?) {
            userId = id
        }

        fun getToken() = token

        fun setToken(t: String?) {
            token = t
        }

        fun applicationContext() = context
    }
}
