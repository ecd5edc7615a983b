package com.bradano.bubugao.utils

import android.content.Context
import com.bradano.bubugao.AppApplication

object LoginUtil {
    fun isLogin(context: Context): Boolean {
        val shareUtil = ShareUtil(context)
        return shareUtil.getLoginStatus("is_login")
    }

    fun loginOut(context: Context) {
        val shareUtil = ShareUtil(context)
        shareUtil.setLoginStatus("is_login", false)
        shareUtil.saveToken("token", "null")
        shareUtil.saveToken("user_id", "null")
        AppApplication.setUserId("null")
        AppApplication.setToken("null")
    }
}
