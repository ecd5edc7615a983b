/*
 * Reads the stored login flag and resets the stored session on logout, both in ShareUtil and in
 * AppApplication.
 */
package com.bradano.bubugao.utils

import android.content.Context
import android.content.Intent
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.components.login.LoginActivity

object LoginUtil {
    /**
     * toLogin 为 true 时，未登录直接打开登录页
     */
    fun isLogin(context: Context, toLogin: Boolean = false): Boolean {
        val shareUtil = ShareUtil(context)
        // The returned value is only this boolean, so opening the login screen does not change
        // what this call returns.
        val isLogin = shareUtil.getLoginStatus("is_login")
        if (!isLogin && toLogin) context.startActivity(Intent(context, LoginActivity::class.java))
        return isLogin
    }

    fun loginOut(context: Context) {
        val shareUtil = ShareUtil(context)
        // Logging out writes the literal string "null" for token and user_id instead of removing
        // those entries.
        shareUtil.setLoginStatus("is_login", false)
        shareUtil.saveToken("token", "null")
        shareUtil.saveToken("user_id", "null")
        AppApplication.setUserId("null")
        AppApplication.setToken("null")
    }
}
