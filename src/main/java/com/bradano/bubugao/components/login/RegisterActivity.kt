/*
 * Registers an account from a phone number, an SMS code and a password. One click handler serves
 * both the get-code text and the register button. The get-code path checks the phone number before
 * asking the server to send a code, and the register path runs checkInput before calling register.
 * Both requests show a loading dialog that their completion callback closes, and a successful
 * registration closes this screen.
 */
package com.bradano.bubugao.components.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.Md5Util
import com.bradano.bubugao.utils.RegexUtils
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_register.*
import retrofit2.Call
import retrofit2.Response

/**
 * 注册：手机号 + 短信验证码 + 密码，注册后用密码登录
 */
class RegisterActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Retrofit service created once in initParams and used by both requests.
     */
    private lateinit var service: RetrofitService

    override fun getLayoutId(): Int = R.layout.activity_register

    override fun getToolBarId(): Int = R.id.toolbar

    override fun getToolBarTitle(): String = "注册"

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        tv_get_code.setOnClickListener(this)
        btn_register.setOnClickListener(this)
    }

    override fun initViewParams() {
    }

    override fun onClick(v: View?) {
        // Views are compared by identity, so a click from any other view does nothing here.
        if (v == tv_get_code) {
            // The number is trimmed before the format check, and getCode trims it the same way
            // before sending it.
            if (RegexUtils.isMobileExact(et_mobile.text.toString().trim())) getCode()
            else ToastUtil.showToast(this, "请输入正确的手机号码")
        } else if (v == btn_register) {
            if (checkInput()) register()
        }
    }

    /**
     * 注册检查输入
     */
    private fun checkInput(): Boolean {
        // The password is not trimmed, so spaces count toward its length and must also match in
        // the confirmation.
        val password = et_password.text.toString()
        if (!RegexUtils.isMobileExact(et_mobile.text.toString().trim())) {
            // The checks run in order and only the first failure is shown; for example, a bad
            // phone number is reported even if the code is also empty.
            ToastUtil.showToast(this, "请输入正确的手机号码")
        } else if (TextUtils.isEmpty(et_code.text.toString().trim())) {
            ToastUtil.showToast(this, "请输入验证码")
        } else if (password.length !in 6..16) {
            // Reached when the length is outside 6..16 inclusive. For example, 5 or 17 characters
            // fail here, while 6 and 16 pass.
            ToastUtil.showToast(this, "请设置6-16位密码")
        } else if (password != et_password_again.text.toString()) {
            ToastUtil.showToast(this, "两次输入的密码不一致")
        } else {
            return true
        }
        // Every toast branch falls through to false; only the final else returns true.
        return false
    }

    /**
     * 获取验证码
     */
    private fun getCode() {
        onDialogStart()
        service.getCode(et_mobile.text.toString().trim(), "1", "6")
            .enqueue(object : ServerCallback<Any>(this) {
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    // The countdown on the get-code text starts only after the server accepts the
                    // request.
                    CommonUtils.setCountdorw(tv_get_code)
                    ToastUtil.showToast(this@RegisterActivity, "验证码已发送~")
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    ToastUtil.showToast(this@RegisterActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    private fun register() {
        onDialogStart()
        // Only the MD5 hash of the password is sent, and the assertion throws if Md5Util returns
        // null.
        service.register(et_mobile.text.toString().trim(), et_code.text.toString().trim(),
                Md5Util.getMD5String(et_password.text.toString())!!)
            .enqueue(object : ServerCallback<Any>(this) {
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    ToastUtil.showToast(this@RegisterActivity, "注册成功，请登录")
                    // Finishing returns to the previous screen; no login happens here.
                    finish()
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    ToastUtil.showToast(this@RegisterActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }
}
