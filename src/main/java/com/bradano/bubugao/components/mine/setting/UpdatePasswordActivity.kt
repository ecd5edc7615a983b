/*
 * Lets the user change the password: onClick checks the old password, the new one and its repeat
 * on the form, and only then updatePassword sends both as MD5 hashes through the Retrofit service.
 * The service must exist before any click, since it is created in initParams. The loading dialog
 * opened before the request is closed in the callback's completion.
 */
package com.bradano.bubugao.components.mine.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.Md5Util
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_update_password.*
import retrofit2.Call
import retrofit2.Response

/**
 * 修改登录密码：原密码 + 新密码
 */
open class UpdatePasswordActivity : ToolbarActivity(), View.OnClickListener {

    private lateinit var service: RetrofitService

    override fun getLayoutId(): Int = R.layout.activity_update_password

    override fun getToolBarId(): Int = R.id.toolbar

    override fun getToolBarTitle(): String = "修改密码"

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        btn_update_password.setOnClickListener(this)
    }

    override fun initViewParams() {
    }

    /**
     * Checks run in order and stop at the first failure, e.g. an empty old password shows its
     * toast before the new one is looked at.
     */
    override fun onClick(v: View?) {
        val password = et_password.text.toString()
        if (TextUtils.isEmpty(et_old_password.text.toString())) {
            ToastUtil.showToast(this, "请输入原密码")
        } else if (password.length !in 6..16) {
            ToastUtil.showToast(this, "请设置6-16位新密码")
        } else if (password != et_password_again.text.toString()) {
            ToastUtil.showToast(this, "两次输入的密码不一致")
        } else {
            updatePassword(et_old_password.text.toString(), password)
        }
    }

    private fun updatePassword(oldPassword: String, password: String) {
        onDialogStart()
        // Both values are hashed before sending; !! throws if getMD5String returns null.
        service.updatePassword(Md5Util.getMD5String(oldPassword)!!, Md5Util.getMD5String(password)!!)
            .enqueue(object : ServerCallback<Any>(this) {
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    ToastUtil.showToast(this@UpdatePasswordActivity, "密码修改成功")
                    // The screen closes only on success; on failure the user stays on it to retry.
                    finish()
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    ToastUtil.showToast(this@UpdatePasswordActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }
}
