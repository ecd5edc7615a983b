/*
 * Shows the account security screen: it loads the user's profile from the server, shows the bound
 * phone number and WeChat state, and offers phone change, password change and WeChat binding. The
 * profile loads on view setup, and loads again when the phone screen returns RESULT_OK. WeChat
 * binding asks the Umeng share API for WeChat platform info, sends the returned uid through
 * updatePersonInfo, and reloads the profile on success. Each request and the Umeng auth flow open
 * the loading dialog when they start and close it when they finish.
 */
package com.bradano.bubugao.components.mine.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataPersonInfo
import com.bradano.bubugao.components.mine.UpdateMobilePhoneActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.ToastUtil
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_account_safe.*
import retrofit2.Call
import retrofit2.Response

class AccountSafeActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Built on first use by getAuthListener and reused for every later WeChat request.
     */
    private var mAuthListener: UMAuthListener? = null

    private lateinit var mService: RetrofitService

    /**
     * Last profile passed to bindData, null until the first successful load.
     */
    private var mPersonalInfo: DataPersonInfo? = null
    private var shareAPI: UMShareAPI? = null
    private lateinit var mSpUtil: ShareUtil

    override fun getLayoutId(): Int = R.layout.activity_account_safe

    override fun getToolBarId(): Int = R.id.toolbar_account_safe

    override fun getToolBarTitle(): String = "账号安全"

    override fun initParams(bundle: Bundle?) {
        // The !! throws here if RetrofitUtils returns no instance.
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        mSpUtil = ShareUtil(this)
    }

    override fun initView(bundle: Bundle?) {
        clModifyPhone.setOnClickListener(this)
        tvModifyPassword.setOnClickListener(this)
        clBindWechat.setOnClickListener(this)
    }

    override fun initViewParams() {
        getPersonalInfo()
    }

    /**
     * Matches the clicked view by identity against the synthetic layout views; any other view is
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            clModifyPhone -> {
                // Started for a result under REQ_MODIFY_PHONE so that onActivityResult can reload
                // the profile with the new number.
                goToActivity(UpdateMobilePhoneActivity::class.java, null, REQ_MODIFY_PHONE)
            }
            tvModifyPassword -> {
                // Started without a result, so a password change never triggers a reload here.
                startActivity(Intent(this, UpdatePasswordActivity::class.java))
            }
            clBindWechat -> {
                getShareAPI().getPlatformInfo(
                    this,
                    SHARE_MEDIA.WEIXIN,
                    getAuthListener()
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled return leaves the shown data unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_MODIFY_PHONE -> {
                    getPersonalInfo()
                }
            }
        }
    }

    //region 监听listener
    private fun getAuthListener(): UMAuthListener {
        if (mAuthListener == null) {
            mAuthListener = object : UMAuthListener {
                override fun onComplete(
                    platform: SHARE_MEDIA?,
                    action: Int,
                    data: MutableMap<String, String>?,
                ) {
                    onDialogEnd()
                    // The !! throws if Umeng passes no data map; a uid of abc is sent as WXabc.
                    val openid = data!!["uid"]
                    modifyInfo("WX$openid")
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    onDialogEnd()
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                    onDialogEnd()
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                    onDialogStart()
                }
            }
        }
        return mAuthListener!!
    }

    private fun getShareAPI(): UMShareAPI {
        if (shareAPI == null) {
            shareAPI = UMShareAPI.get(this)
        }
        return shareAPI!!
    }

    //endregion

    //region 请求网络相关
    private fun getPersonalInfo() {
        onDialogStart()
        // onDialogStart above is matched by onDialogEnd in completion(); the !! on the user id
        // throws if no user is stored.
        mService.getPersonInfo(
            userId = AppApplication.getUserId()!!,
            token = AppApplication.getToken()
        ).enqueue(object : ServerCallback<DataPersonInfo>(this) {

            override fun completion() {
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<DataPersonInfo>>, t: Throwable) {
                ToastUtil.showToast(this@AccountSafeActivity, t.message)
            }

            override fun success(
                call: Call<BaseBean<DataPersonInfo>>,
                response: Response<BaseBean<DataPersonInfo>>,
            ) {
                // Both the body and its data are taken as non-null here.
                bindData(response.body()!!.data)
            }

        })
    }

    private fun bindData(personalInfo: DataPersonInfo) {
        mPersonalInfo = personalInfo
        // Member codes A and B give A,B. Because the list is concatenated onto a string, a null
        // list yields the text null.
        val newMemProperty = "" + personalInfo.memProperties?.joinToString(separator = ",", transform = {it.code})
        // The type is written to shared preferences and AppApplication only when it differs, so a
        // repeated load with the same codes writes nothing.
        if (AppApplication.userType != newMemProperty) {
            mSpUtil.saveUserType("user.type", newMemProperty)
            AppApplication.userType = newMemProperty
        }

        if (mSpUtil.getUserName() != personalInfo.nick) {
            mSpUtil.saveUserName(nick = personalInfo.nick)
        }

        // A null or empty mobile shows the unbound placeholder.
        tvPhoneNum.text = personalInfo.mobile.takeIf { !it.isNullOrEmpty() } ?: "未绑定"

        // An empty or null callFlag keeps the WeChat row tappable. Any other value disables it and
        // marks it bound.
        if (TextUtils.isEmpty(personalInfo.callFlag)) {
            clBindWechat.isClickable = true
            clBindWechat.isFocusable = true
        } else {
            clBindWechat.isClickable = false
            clBindWechat.isFocusable = false
            tvBindState.text = "已绑定"
        }

    }

    private fun modifyInfo(wxId: String) {
        onDialogStart()
        // The WX-prefixed id is sent in the email field of the update.
        mService.updatePersonInfo(
            AppApplication.getToken(),
            email = wxId
        ).enqueue(object : ServerCallback<Any>(this) {

            override fun completion() {
                onDialogEnd()
            }

            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // Reloads the profile so that bindData refreshes the WeChat row state.
                getPersonalInfo()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                showToast("${t.message}")
            }
        })
    }

    //endregion

    companion object {

        /**
         * Request code shared by goToActivity and onActivityResult for the phone change screen.
         */
        const val REQ_MODIFY_PHONE = 1
    }
}
