/*
 * Lets a user verify their phone number before resetting a forgotten password. initParams builds
 * the Retrofit service and wires the clicks, and onClick sends a code-request tap to getCode and a
 * next-step tap through checkInput to checkCode. Each request opens a progress dialog with
 * onDialogStart, and the callbacks call onDialogEnd. A successful check hands the phone and code
 * to ResetPasswordActivity and closes this screen.
 */
package com.bradano.bubugao.components.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_verify_mobile.*
import retrofit2.Call
import retrofit2.Response

/**
 * 忘记密码验证手机号
 */
class VerifyMobileActivity : BaseActivity(),View.OnClickListener{
    override fun getLayoutId(): Int {
        return R.layout.activity_verify_mobile
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
    }

    /**
     * Assigned in initParams before the click listeners are attached, so getCode and checkCode
     * cannot be reached with it still uninitialized.
     */
    private lateinit var service: RetrofitService
    override fun initParams(savedInstanceState: Bundle?) {
        layout_toolbar.findViewById<TextView>(R.id.tv_title).text="忘记密码"
        // The !! throws a NullPointerException if getInstance returns null.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        layout_toolbar.setNavigationOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        tv_get_code.setOnClickListener(this)
        btn_verify_mobile.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Matched by view identity against the synthetic views, so clicks from any other view are
        // ignored.
        if (v == tv_get_code){
            getCode()
        }else if (v == btn_verify_mobile){
            // The check request is sent only when both trimmed fields are non-empty.
            if (checkInput()) checkCode()
        }
    }

    /**
     * 下一步检查输入
     */
    private fun checkInput():Boolean{
        // Phone is checked before code, so only the first missing field is reported; with both
        // empty, only the phone prompt appears.
        var isChecked = false
        if (TextUtils.isEmpty(et_mobile.text.toString().trim())){
            ToastUtil.showToast(this,"请输入手机号码")

        }else{
            if (TextUtils.isEmpty(et_code.text.toString().trim())){
                ToastUtil.showToast(this,"请输入验证码")
            }else{
                isChecked = true
            }
        }
        return isChecked
    }

    /**
     * 获取验证码
     */
    private fun getCode(){
        onDialogStart()

        // The phone is not checked locally here, so an empty field is sent as an empty string.
        service.getCode(et_mobile.text.toString().trim(),"3","6")
            .enqueue(object : ServerCallback<Any>(this){
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    // The countdown on the button starts only after the server accepts the
                    // request.
                    CommonUtils.setCountdorw(tv_get_code)
                    ToastUtil.showToast(this@VerifyMobileActivity,"验证码已发送~")
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    ToastUtil.showToast(this@VerifyMobileActivity,t.message)
                    onDialogEnd()
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    /**
     * 检查验证码
     */
    private fun checkCode(){
        onDialogStart()
        service.checkCode(et_mobile.text.toString().trim(),"3",et_code.text.toString().trim())
            .enqueue(object : ServerCallback<Any>(this){
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    val bundle = Bundle()
                    // ResetPasswordActivity receives the verified phone and code under these two
                    // keys.
                    bundle.putString("mobile_phone",et_mobile.text.toString().trim())
                    bundle.putString("verifymobile_code",et_code.text.toString().trim())
                    goToActivity(ResetPasswordActivity::class.java,bundle)
                    // Finishing here means pressing back on the reset screen does not return to
                    // this one.
                    finish()
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    // This branch only shows the error and leaves closing the dialog to
                    // completion().
                    ToastUtil.showToast(this@VerifyMobileActivity,t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }
}
