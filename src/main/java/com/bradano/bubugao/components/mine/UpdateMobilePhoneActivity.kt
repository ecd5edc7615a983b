/*
 * Provides one screen for two flows, chosen by the "type" intent extra: changing the phone number
 * (the default) or binding a phone during login. The user requests an SMS code, which requires a
 * valid number, and then submits the number and code. In bind mode, opening the screen posts an
 * event targeted at closing the login activity. A successful bind posts "update_mine_info" and
 * returns to MainActivity. A successful change returns RESULT_OK to the caller. Each request shows
 * a loading dialog through onDialogStart and hides it from the success, completion and fail
 * callbacks.
 */
package com.bradano.bubugao.components.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.MainActivity
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.RegexUtils
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_verify_mobile.*

import retrofit2.Call
import retrofit2.Response

class UpdateMobilePhoneActivity : ToolbarActivity(), View.OnClickListener {
    /**
     * Holds TYPE_MODIFY until initParams reads the extra, so anything reading it earlier gets the
     * modify texts.
     */
    private var type: Int = 0
    private lateinit var service: RetrofitService

    companion object {
        /**
         * Values for the "type" extra; only TYPE_BIND changes behaviour, and every other value
         * acts as modify.
         */
        const val TYPE_MODIFY: Int = 0
        const val TYPE_BIND: Int = 1
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_mobile
    }

    override fun getToolBarId(): Int {
        return R.id.layout_toolbar
    }

    override fun getToolBarTitle(): String {
        return if (type == TYPE_MODIFY)
            "修改手机"
        else
            "绑定登录"
    }

    override fun initView(savedInstanceState: Bundle?) {
        layout_toolbar.findViewById<TextView>(R.id.tv_title).text = if (type == TYPE_MODIFY)
            "修改手机"
        else
            "绑定登录"
        layout_toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // A missing extra falls back to the modify flow.
        type = intent.getIntExtra("type", TYPE_MODIFY)
        val retrofit = RetrofitUtils.getInstance()
        service = retrofit!!.create(RetrofitService::class.java)
        btn_verify_mobile.text = if (type == TYPE_MODIFY)
            "修改手机"
        else
            "绑定手机"
        tv_get_code.setOnClickListener(this@UpdateMobilePhoneActivity)//验证码
        btn_verify_mobile.setOnClickListener(this@UpdateMobilePhoneActivity)//提交
        //绑定登录
        if (type == TYPE_BIND) {
            // Posted as soon as the bind screen starts, not after binding succeeds; it is a
            // BusEvent whose target string is "event_close_login_activity".
            val busEvent = BusEvent()
            busEvent.mTarget = "event_close_login_activity"
            EventBusManager.getInstance().post(busEvent)
        }
    }

    /**
     * In bind mode, leaving also starts MainActivity with CLEAR_TOP, after the base back handling.
     */
    override fun back() {
        super.back()
        if (type == TYPE_BIND) {
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }

    override fun initViewParams() {
    }
    //接口回调
    override fun onClick(v: View?) {
        // Dispatches by view identity, since both the code button and the submit button share this
        // listener.
        if (v == tv_get_code) {
            if (!RegexUtils.isMobileExact(et_mobile.text.trim()))
                ToastUtil.showToast(this, "请输入正确的手机号码")
            else
                getCode()
        } else if (v == btn_verify_mobile) {
            if (checkInput()) {
                updateMobile()
            }
        }
    }

    /**
     * Sends the trimmed number with two fixed arguments. Only a success starts the countdown on
     * tv_get_code, so a failed request leaves the button usable.
     */
    private fun getCode() {//验证码
        onDialogStart()
        service.getCode(et_mobile.text.toString().trim(), "4", "6")
                .enqueue(object : ServerCallback<Any>(this@UpdateMobilePhoneActivity) {//内部类匿名重写
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        CommonUtils.setCountdorw(tv_get_code)//获取验证码倒计时
                        ToastUtil.showToast(this@UpdateMobilePhoneActivity, "验证码已发送")
                        onDialogEnd()
                    }

                    override fun completion() {
                        onDialogEnd()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        onDialogEnd()
                    }
                })
    }

    private fun updateMobile() {//提交数据
        onDialogStart()
        // The same bindPhone call serves both flows; only the success handling differs by type.
        service.bindPhone(et_mobile.text.toString().trim(), et_code.text.toString().trim()).enqueue(object : ServerCallback<Any>(this@UpdateMobilePhoneActivity) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(this@UpdateMobilePhoneActivity, "资料更新成功")
                // Bind flow: subscribers are told to refresh the profile, and CLEAR_TOP brings
                // MainActivity forward over this screen.
                if (type == TYPE_BIND) {
                    val busEvent = BusEvent()
                    busEvent.mTarget = "update_mine_info"
                    EventBusManager.getInstance().post(busEvent)
                    startActivity(Intent(this@UpdateMobilePhoneActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                } else {//修改手机
                    // Modify flow: the caller learns of the change through RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, error: Throwable) {
                // Shows the throwable's message as the toast text.
                ToastUtil.showToast(this@UpdateMobilePhoneActivity, error.message)
                onDialogEnd()
            }
        })
    }

    /**
     * Checks the number first and the code second, toasting only the first problem. For example, a
     * bad number with an empty code shows only the phone message. A code of only spaces counts as
     * empty after trimming.
     */
    private fun checkInput(): Boolean {//输入验约
        var result = true
        if (!RegexUtils.isMobileExact(et_mobile.text.trim())) {
            result = false
            ToastUtil.showToast(this, "请输入正确的手机号")
        } else if (TextUtils.isEmpty(et_code.text.trim())) {
            result = false
            ToastUtil.showToast(this, "请输入验证码")
        }
        return result
    }
}
