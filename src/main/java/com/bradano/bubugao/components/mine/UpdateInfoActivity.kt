/*
 * Lets the user change either their nickname or their gender, chosen by the mode integer passed in
 * the intent, and sends the change to the server. The caller also passes the current profile as a
 * string map, which seeds the screen and is compared against the edit so an unchanged value
 * finishes with RESULT_CANCELED and makes no request. A changed value goes through modifyInfo,
 * which calls updatePersonInfo with the token and finishes with RESULT_OK only on success.
 */
package com.bradano.bubugao.components.mine

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.dialog.ChoiceGenderBottomDialog
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import kotlinx.android.synthetic.main.activity_update_info.*
import retrofit2.Call
import retrofit2.Response

class UpdateInfoActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Intent extra keys, the two mode values, and the keys read from the personal-info map.
     */
    companion object {
        const val MODIFY_MODE = "modify.mode"
        const val PERSONAL_INFO = "personal.info"
        const val MODE_MODIFY_NICK_NAME = 1
        const val MODE_MODIFY_GENDER = 2

        const val NICKNAME = "nickname"
        const val GENDER = "gender"
    }

    //修改类型，默认为0不能修改
    private var modifyMode = 0

    //个人信息
    private lateinit var mPersonalInfo: Map<String, String>

    private lateinit var mApi: RetrofitService

    /**
     * Created only in gender mode, and used only from the llNewGender row, which is made visible
     * only in that mode.
     */
    private lateinit var mChoiceGenderDialog: ChoiceGenderBottomDialog

    override fun getLayoutId(): Int = R.layout.activity_update_info
    override fun getToolBarId(): Int = R.id.completeInforToolBar
    /**
     * Returns an empty title unless modifyMode holds one of the two mode values.
     */
    override fun getToolBarTitle(): String {
        return when (modifyMode) {
            MODE_MODIFY_NICK_NAME -> "修改用户名"
            MODE_MODIFY_GENDER -> "修改性别"
            else -> ""
        }
    }

    override fun initParams(savedInstanceState: Bundle?) {
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        modifyMode = intent.getIntExtra(MODIFY_MODE, 0)
        // The extra is cast to a string map without checking, so the caller must pass a
        // Serializable map with these keys.
        mPersonalInfo = intent.getSerializableExtra(PERSONAL_INFO) as Map<String, String>

        if (modifyMode == MODE_MODIFY_GENDER) {
            llNewGender.visibility = View.VISIBLE
            // Confirm starts enabled here because a gender label is always shown; in nickname mode
            // it stays disabled until the text watcher sees non-blank input.
            tvConfirm.isEnabled = true
            mChoiceGenderDialog = ChoiceGenderBottomDialog()
        } else if (modifyMode == MODE_MODIFY_NICK_NAME) {
            etNewNickname.visibility = View.VISIBLE
            etNewNickname.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Input of "  " trims to an empty string and keeps confirm disabled, while "
                    // ab " enables it.
                    tvConfirm.isEnabled = s?.trim().toString().isNotEmpty()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvConfirm.setOnClickListener(this)
        llNewGender.setOnClickListener(this)
    }

    override fun initViewParams() {
        if (modifyMode == MODE_MODIFY_GENDER) {
            // Stored code "1" shows 男 and "0" shows 保密; any other value, including a missing key,
            // shows 女.
            tvGender.text = when (mPersonalInfo[GENDER]) {
                "1" -> "男"
                "0" -> "保密"
                else -> "女"
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            llNewGender -> {//修改性别
                mChoiceGenderDialog.show(this, object : ChoiceGenderBottomDialog.Listener {
                    // Dialog positions 0, 1 and 2 map to 保密, 男 and 女, matching the codes 0, 1 and
                    // 2 used by getMappingGender.
                    override fun onConfirmClickListener(position: Int) {
                        when (position) {
                            0 -> tvGender.text = "保密"
                            1 -> tvGender.text = "男"
                            2 -> tvGender.text = "女"
                        }
                    }
                })
            }

            tvConfirm -> {//确认修改
                if (modifyMode == MODE_MODIFY_NICK_NAME) {
                    val nikeName = etNewNickname.text.trim().toString()
                    // The trimmed input is compared with the stored nickname, so "Tom " against
                    // "Tom" counts as unchanged and skips the request.
                    if (nikeName == mPersonalInfo[NICKNAME]) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    } else {
                        modifyInfo()
                    }
                } else if (modifyMode == MODE_MODIFY_GENDER) {
                    val newGender = getMappingGender(tvGender.text.toString())
                    // For example, stored "1" with label 男 maps back to "1", so nothing is sent.
                    if (newGender == mPersonalInfo[GENDER]) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    } else {
                        modifyInfo(getMappingGender(tvGender.text.toString()))
                    }
                }
            }
        }
    }

    /**
     * Inverse of the display mapping in initViewParams, except that 女 always becomes "2".
     */
    private fun getMappingGender(gender: String): String = when (gender) {
        "保密" -> "0"
        "男" -> "1"
        else -> "2"
    }

    /**
     * The nickname is re-read from the field here, while the gender code is passed in by the
     * caller.
     */
    private fun modifyInfo(gender: String? = null) {
        onDialogStart()
        val modify = if (modifyMode == MODE_MODIFY_NICK_NAME) {
            val nickname = etNewNickname.text.trim().toString()
            mApi.updatePersonInfo(AppApplication.getToken(), nickname)
        } else if (modifyMode == MODE_MODIFY_GENDER) {
            mApi.updatePersonInfo(AppApplication.getToken(), gender = gender)
        } else null

        // The progress dialog opened by onDialogStart is closed in completion.
        modify!!.enqueue(object : ServerCallback<Any>(this) {
            override fun completion() {
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                showToast("" + t.message)
            }

            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // RESULT_OK is set only after the server call reports success.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
}
