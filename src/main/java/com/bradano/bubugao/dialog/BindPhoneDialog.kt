/*
 * Shows a reusable phone-binding dialog where the user enters a phone number and an SMS code; one
 * button asks the Retrofit service for a code and the other submits both to bind. The root view,
 * service and Dialog are built on the first show and kept for later shows. Two TextWatchers switch
 * the buttons on only for an 11-character number, plus a non-empty code for binding, and leave the
 * code button alone during a countdown. On dismiss the countdown's end time is saved through
 * ShareUtil, and checkCountDown reads it after each show so a reopened dialog resumes the wait.
 */
package com.bradano.bubugao.dialog

import android.app.Dialog
import android.content.Context
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ShareUtil

import retrofit2.Call
import retrofit2.Response

class BindPhoneDialog {

    private var mDialog: Dialog? = null
    private var mRootView: View? = null

    private var mService: RetrofitService? = null
    private var mListener: BindPhoneListener? = null
    private var mCountDown: CountDownTimer? = null

    // 倒计时
    companion object {
        /**
         * Length of one code wait in milliseconds, here 60,000.
         */
        const val COUNT_TIME = 1000L * 60
    }
    /**
     * Milliseconds left in the current wait, written by onTick; COUNT_TIME means no wait has
     * started and 0 means the last wait finished, and the watchers treat both as not counting
     * down.
     */
    private var mDownSecond: Long = COUNT_TIME
    private lateinit var mShareUtil: ShareUtil

    // 控件
    lateinit var etPhoneNum: EditText
    lateinit var etCode: EditText
    lateinit var stvGetCode: SuperTextView
    lateinit var stvBind: SuperTextView


    fun show(context: Context, listener: BindPhoneListener) {

        // Closes a dialog that is still showing before reuse; closing runs the dismiss listener,
        // which saves the wait state.
        dismiss()
        // Views and ShareUtil are bound once, so later shows reuse the same root view and the text
        // typed earlier is still there.
        if (null == mRootView) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_phone, null)
            etPhoneNum = mRootView!!.findViewById(R.id.et_phone_dialog_bind)
            etCode = mRootView!!.findViewById(R.id.et_code_dialog_bind)
            stvGetCode = mRootView!!.findViewById(R.id.stv_get_code_dialog_bind)
            stvBind = mRootView!!.findViewById(R.id.stv_bind_dialog_bind)
            mShareUtil = ShareUtil(context)
        }
        mListener = listener
        // The service is created once and reused by both requests.
        if (null == mService) mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        if (null == mDialog) {
            mDialog = Dialog(context, R.style.CustomDialogStyle)
        }

        mDialog?.let {
            it.setContentView(mRootView)
            it.setCanceledOnTouchOutside(true) // 点击背景消失
            it.setCancelable(true)

            // 初始化：获取验证码按钮灰色
            if (etPhoneNum.text.length != 11) {
                // 按钮设置为灰色不可点击
                stvGetCode.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc))
                stvGetCode.setEnabled(false)
            }

            // 获取验证码相关
            stvGetCode.setOnClickListener {
                val phoneNum = etPhoneNum.text.toString()
                getCode(context, phoneNum.trim())
            }

            // 绑定手机相关
            if (etPhoneNum.text.length != 11 || TextUtils.isEmpty(etCode.text.toString().trim())) {
                stvBind.setEnabled(false)
                stvBind.setSolid(ContextCompat.getColor(context, R.color.colorGray93))
                stvBind.setPressBgColor(ContextCompat.getColor(context, R.color.colorGray93))
            }

            stvBind.setOnClickListener {
                val phoneNum = etPhoneNum.text.toString().trim()
                val code = etCode.text.toString().trim()
                bindPhone(context, phoneNum, code)
            }
            // 监听关闭
            it.setOnDismissListener {
                // Cancelling stops further ticks, so mDownSecond keeps the value from the last
                // tick.
                mCountDown?.cancel()
                // 保存mDownSecond
                if (mDownSecond != COUNT_TIME && mDownSecond > 3000) {
                    mShareUtil.saveLong("bind_get_code_time", System.currentTimeMillis() + mDownSecond)
                } else {
                    mShareUtil.saveLong("bind_get_code_time", 0L)
                }
            }

            // 监听
            etPhoneNum.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // 监听绑定手机号码，最后调用
                    val phone = s.toString()
                    if (phone.trim().length == 11) {
                        // The code button is re-enabled only when no wait is running; during a
                        // wait, onFinish re-enables it.
                        if (mDownSecond == COUNT_TIME || mDownSecond == 0L) {
                            // 如果不在倒计时，才修改，否则跟随倒计时
                            stvGetCode.setTextColor(ContextCompat.getColor(context, R.color.colorGray66))
                            stvGetCode.setEnabled(true)
                        }
                        val code = etCode.text.toString().trim()
                        // If the code is empty, the bind button keeps its current state.
                        if (code.length > 0) {
                            stvBind.setPressBgColor(ContextCompat.getColor(context, R.color.color_19ac67))
                            stvBind.setEnabled(true)
                            stvBind.setSolid(ContextCompat.getColor(context, R.color.color_1fd781))
                        }
                    } else {
                        stvGetCode.setEnabled(false)
                        stvGetCode.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc))

                        stvBind.setPressBgColor(ContextCompat.getColor(context, R.color.colorGray93))
                        stvBind.setEnabled(false)
                        stvBind.setSolid(ContextCompat.getColor(context, R.color.colorGray93))
                    }
                }
            })
            // 监听绑定验证码
            etCode.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val code = s.toString()
                    // This check uses the untrimmed number length, while the phone watcher trims
                    // before checking.
                    if (!TextUtils.isEmpty(code.trim()) && etPhoneNum.text.length == 11) {
                        stvBind.setPressBgColor(ContextCompat.getColor(context, R.color.color_19ac67))
                        stvBind.setEnabled(true)
                        stvBind.setSolid(ContextCompat.getColor(context, R.color.color_1fd781))
                    } else {
                        stvBind.setPressBgColor(ContextCompat.getColor(context, R.color.colorGray93))
                        stvBind.setEnabled(false)
                        stvBind.setSolid(ContextCompat.getColor(context, R.color.colorGray93))
                    }
                }
            })

            it.show()

            // 判断是否需要开启倒计时？
            checkCountDown(context)
        }

    }

    private fun checkCountDown(context: Context) {
        // 配置倒计时
        val endTime = mShareUtil.getLong("bind_get_code_time")
        val currentTime = System.currentTimeMillis()
        // A saved end time still in the future resumes the wait with the remaining time. For
        // example, reopening 10 s after saving 42,000 ms left resumes with 32,000 ms.
        if (endTime > currentTime) {
            // 继续倒计时
            timeCountDown(endTime - currentTime, context)
        } else if (mDownSecond != 0L) {
            // 关闭时取消的倒计时已到期：按结束处理
            mCountDown?.onFinish()
        }
    }

    /*
     * 获取验证码
     */
    private fun getCode(context: Context, phone: String) {
        // onGetCodeStart fires before the request, and completion below reports onGetCodeEnd.
        mListener?.onGetCodeStart()
        mService?.getCode(phone, "4", "6")?.enqueue(object : ServerCallback<Any>(context) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // 开启倒计时，获取验证码设置不可点击
                timeCountDown(COUNT_TIME, context)
                Toast.makeText(context, "发送成功，请注意查收短信", Toast.LENGTH_SHORT).show()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
            }

            override fun completion() {
                mListener?.onGetCodeEnd()
            }

        })
    }

    /*
     * 倒计时，触发按钮不可点击
     */
    private fun timeCountDown(startTime: Long, context: Context) {

        // Disables the button at once, before the first tick arrives.
        stvGetCode.setEnabled(false)
        stvGetCode.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc))

        // Ticks every 1000 ms; onTick receives the milliseconds that remain.
        mCountDown = object : CountDownTimer(startTime, 1000L) {
            override fun onFinish() {
                mDownSecond = 0L
                // 倒计时结束
                stvGetCode.setEnabled(true)
                stvGetCode.setTextColor(ContextCompat.getColor(context, R.color.colorGray66))
                stvGetCode.setText(context.getString(R.string.get_code))
            }

            override fun onTick(time: Long) {
                mDownSecond = time
                // 正常倒计时
                val string = context.getString(R.string.str_wait_code_hint)
                // Integer division drops the fraction. For example, 59,500 ms shows 59.
                val format = String.format(string, (time / 1000).toInt())
                stvGetCode.setText(format)
            }
        }
        mCountDown?.start()
    }

    /*
     * 绑定手机
     */
    private fun bindPhone(context: Context, phone: String, code: String) {
        // onBindStart fires before the request, and the result arrives as onBindSuccess or
        // onBindFail.
        mListener?.onBindStart()
        mService?.bindPhone(phone, code)?.enqueue(object : ServerCallback<Any>(context) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                mListener?.onBindSuccess()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                // Passes an empty string when the Throwable has no message.
                mListener?.onBindFail(t.message ?: "")
            }

            override fun completion() {
            }

        })
    }

    /**
     * Dismissing also fires the dismiss listener set in show, which cancels the countdown and
     * saves its end time.
     */
    fun dismiss() {
        mDialog?.dismiss()
    }

    /**
     * The two request methods call these hooks so the caller can react to request progress; the
     * dialog does not close itself after a bind.
     */
    interface BindPhoneListener {
        fun onGetCodeStart()
        fun onGetCodeEnd()
        fun onBindStart()
        fun onBindSuccess()
        fun onBindFail(msg: String)
    }
}
