/*
 * Sets a new password for a phone number whose SMS code is handed over already verified.
 * initParams reads the number and code from the bundle. The click handler then checks the new
 * password and its confirmation, and resetPassword sends them with the hashed password and closes
 * the screen on success.
 */
package com.bradano.bubugao.components.login

import android.os.Bundle
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.Md5Util
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_reset_password.*
import retrofit2.Call
import retrofit2.Response

/**
 * 忘记密码：用验证过的手机号和验证码设置新密码
 */
class ResetPasswordActivity : ToolbarActivity(), View.OnClickListener {

    private lateinit var service: RetrofitService
    /**
     * Both fields are filled from the bundle in initParams; the empty strings are only their
     * starting values.
     */
    private var mobile = ""
    private var code = ""

    override fun getLayoutId(): Int = R.layout.activity_reset_password

    override fun getToolBarId(): Int = R.id.toolbar

    override fun getToolBarTitle(): String = "重置密码"

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // Both bundle keys are required; a missing bundle or a missing value throws through these
        // assertions when the screen starts.
        mobile = bundle!!.getString("mobile_phone")!!
        code = bundle!!.getString("verifymobile_code")!!
    }

    override fun initView(savedInstanceState: Bundle?) {
        btn_reset_password.setOnClickListener(this)
    }

    override fun initViewParams() {
    }

    /**
     * Only the reset button is given this listener, so the view is not checked.
     */
    override fun onClick(v: View?) {
        val password = et_password.text.toString()
        // The same 6 to 16 inclusive rule as in registration applies; the password is not trimmed,
        // so spaces count.
        if (password.length !in 6..16) {
            ToastUtil.showToast(this, "请设置6-16位新密码")
        } else if (password != et_password_again.text.toString()) {
            ToastUtil.showToast(this, "两次输入的密码不一致")
        } else {
            resetPassword(password)
        }
    }

    private fun resetPassword(password: String) {
        onDialogStart()
        // Only the MD5 hash of the new password is sent, together with the stored number and code.
        service.resetPassword(mobile, code, Md5Util.getMD5String(password)!!)
            .enqueue(object : ServerCallback<Any>(this) {
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    ToastUtil.showToast(this@ResetPasswordActivity, "密码已重置，请登录")
                    finish()
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    // On failure the screen stays open, so the user can try again.
                    ToastUtil.showToast(this@ResetPasswordActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }
}
