/*
 * Drives the login screen: a phone number plus either an SMS code or a password is sent to the
 * server, or a WEIXIN or QQ authorization through UMShareAPI is exchanged for a server login.
 * onClick routes each click to one of three paths: checkInput then login, getLoginCode, or
 * getPlatformInfo with the shared auth listener, whose onComplete feeds thirdPartyLogin. Both
 * login paths end in saveLoginInfo, which writes the member id and token to ShareUtil and
 * AppApplication before the screen moves on. initParams must run before any click, because it
 * creates service and shareUtil and registers with the event bus that onDestroy unregisters.
 */
package com.bradano.bubugao.components.login

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.MainActivity
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataLogin
import com.bradano.bubugao.bean.DataThirdParty
import com.bradano.bubugao.components.mine.UpdateMobilePhoneActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.ExitUtils
import com.bradano.bubugao.utils.Md5Util
import com.bradano.bubugao.utils.RegexUtils
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.ToastUtil
import com.orhanobut.logger.Logger
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

class LoginActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Sent to the server as the login type; onClick flips it between "3" (SMS code) and "2"
     * (password), and login hashes the entered text with MD5 for any value other than "3".
     */
    private var loginType = "3" // 默认：手机登录
    private lateinit var service: RetrofitService
    /**
     * Created lazily by getAuthListener and reused for every authorization, so one listener
     * instance serves both WEIXIN and QQ.
     */
    private var mAuthListener: UMAuthListener? = null
    /**
     * Created lazily by getShareAPI; onActivityResult, onSaveInstanceState and onDestroy all go
     * through that getter, so they create it even when no third-party login was started.
     */
    private var shareAPI: UMShareAPI? = null
    private lateinit var shareUtil: ShareUtil

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        tv_register.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        tv_forget_password.setOnClickListener(this)
        tv_password_login.setOnClickListener(this)
        btn_get_code.setOnClickListener(this)
        iv_wechat_login.setOnClickListener(this)
        iv_qq_login.setOnClickListener(this)
    }

    override fun initViewParams() {

    }

    override fun initParams(savedInstanceState: Bundle?) {
        // login, getLoginCode and thirdPartyLogin all read this lateinit field, so initParams must
        // have run before any of them.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        shareUtil = ShareUtil(this)
        // Registration lets onEventMainThread receive the close event; it is paired with the
        // unregister in onDestroy.
        EventBusManager.getInstance().register(this)
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.login_text)
    }

    /**
     * Before leaving, posts a BusEvent with target show_home_page and position R.id.rbMain for any
     * subscriber that handles that target.
     */
    override fun back() {
        val busEvent = BusEvent()
        busEvent.mTarget = "show_home_page"
        busEvent.position = R.id.rbMain
        EventBusManager.getInstance().post(busEvent)
        super.back()
    }

    /**
     * Compares the clicked view against each bound widget in turn; a view matching none of them
     * does nothing.
     */
    override fun onClick(v: View) {
        if (v == tv_register) {
            startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
        } else if (v == tv_forget_password) {
            startActivity(Intent(this@LoginActivity, VerifyMobileActivity::class.java))
        } else if (v == btn_login) {
            if (checkInput()) login()
        } else if (v == tv_password_login) {
            // 切换密码登录和短信登录
            if (tv_password_login.text == "密码登录") {
                // The current mode is read from the toggle label itself: while it shows the
                // password-login text, the click switches to password entry, hides the code button
                // and clears the field so a typed code is not reused as a password.
                btn_get_code.visibility = View.GONE
                et_code.hint = "请输入密码"
                et_code.setText("")
                tv_password_login.text = "短信登录"

                loginType = "2"
                // Masks the input as a password; setSelection then puts the cursor at the end,
                // which after the clear is position 0.
                et_code.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                et_code.setSelection(et_code.text.toString().length)

            } else {

                // Reverse switch to SMS mode: the code button reappears, loginType returns to "3"
                // and the field accepts digits only.
                btn_get_code.visibility = View.VISIBLE
                tv_password_login.text = "密码登录"
                et_code.hint = "请输入手机验证码"
                et_code.setText("")
                loginType = "3"
                et_code.inputType = InputType.TYPE_CLASS_NUMBER
                et_code.setSelection(et_code.text.toString().length)
            }
        } else if (v == btn_get_code) {
            val mobile = et_mobile.text.toString()
            // The number is trimmed only for this check; getLoginCode reads the field again
            // without trimming.
            if (RegexUtils.isMobileExact(mobile.trim())) {
                getLoginCode()
            } else ToastUtil.showToast(this, "请输入正确的手机号码")
        } else if (v == iv_wechat_login) {
            // Only the WEIXIN path has an install check and returns early; the QQ branch calls
            // getPlatformInfo directly.
            if (!isInstalledWx()) {
                ToastUtil.showToast(this, "请您先安装微信")
                return
            }
            // The outcome is reported to the shared listener; onActivityResult forwards results to
            // the same UMShareAPI instance.
            getShareAPI().getPlatformInfo(this, SHARE_MEDIA.WEIXIN, getAuthListener())
        } else if (v == iv_qq_login)
            getShareAPI().getPlatformInfo(this, SHARE_MEDIA.QQ, getAuthListener())
    }

    /**
     * 获取友盟授权对象
     */
    private fun getShareAPI(): UMShareAPI {
        if (shareAPI == null)
            shareAPI = UMShareAPI.get(this)
        return shareAPI!!
    }

    private fun getAuthListener(): UMAuthListener {
        if (mAuthListener == null) {
            mAuthListener = object : UMAuthListener {
                override fun onStart(share_media: SHARE_MEDIA?) {
                    onDialogStart()
                }

                override fun onComplete(share_media: SHARE_MEDIA?, action: Int, map: Map<String, String>?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@LoginActivity, "登录成功")
                    // Reads uid, screen_name and iconurl from the platform's user map; because of
                    // the !! operators, a null map or a missing key throws before thirdPartyLogin
                    // is called.
                    val uid = map!!["uid"]
                    val userNick = map["screen_name"]
                    val userImgUrl = map["iconurl"]

                    // Any platform other than WEIXIN is treated as QQ, e.g. SHARE_MEDIA.QQ gives
                    // thirdCode "QQ" and thirdName "QQ".
                    val thirdCode = if (share_media == SHARE_MEDIA.WEIXIN) "WX" else "QQ"
                    val thirdName = if (share_media == SHARE_MEDIA.WEIXIN) "微信" else "QQ"
                    Logger.i("thirdPartyLogin uid=%s", uid)
                    MobclickAgent.onProfileSignIn(thirdCode, uid)
                    thirdPartyLogin(uid!!, thirdCode, thirdName, userNick!!, userImgUrl!!)
                }

                override fun onError(share_media: SHARE_MEDIA?, action: Int, throwable: Throwable?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@LoginActivity, "登录出错")
                }

                override fun onCancel(share_media: SHARE_MEDIA?, action: Int) {
                    onDialogEnd()
                    ToastUtil.showToast(this@LoginActivity, "登录取消")
                }
            }
        }
        return mAuthListener!!
    }

    /**
     * Validates in order: the trimmed phone number must pass RegexUtils.isMobileExact, then the
     * code/password field must not be blank; the first failure shows a toast and returns false.
     */
    private fun checkInput(): Boolean {
        val mobile = et_mobile.text.toString()
        if (!RegexUtils.isMobileExact(mobile.trim())) {
            ToastUtil.showToast(this, "请输入正确的手机号码")
            return false
        }
        val code = et_code.text.toString()
        if (TextUtils.isEmpty(code.trim())) {
            ToastUtil.showToast(this, "请输入密码/手机验证码")
            return false
        }
        return true
    }

    private fun login() {
        onDialogStart()
        // Example: in password mode "abc " is trimmed to "abc" and its MD5 hash is sent; in SMS
        // mode the trimmed code is sent as typed.
        var code = et_code.text.toString().trim()
        if (loginType != "3")
            code = Md5Util.getMD5String(et_code.text.toString().trim())!!
        val mobile = et_mobile.text.toString().trim()
        // The app channel from AppApplication is sent along with the login type, mobile and code.
        service.login(loginType, mobile, code, (application as AppApplication).channel)
                .enqueue(object : ServerCallback<DataLogin>(this) {
                    override fun success(call: Call<BaseBean<DataLogin>>, response: Response<BaseBean<DataLogin>>) {
                        // Stores id and token first, then schedules the move to MainActivity with
                        // FLAG_ACTIVITY_CLEAR_TOP after 1000 ms.
                        saveLoginInfo(response.body()!!.data.memId, response.body()!!.data.tokEn)
                        ExitUtils.exitDelayWithFlags(this@LoginActivity, MainActivity::class.java, 1000L, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        ToastUtil.showToast(this@LoginActivity, "登录成功")
                        MobclickAgent.onProfileSignIn(et_mobile.text.toString().trim())
                        onDialogEnd()
                    }

                    override fun fail(call: Call<BaseBean<DataLogin>>, t: Throwable) {
                        ToastUtil.showToast(this@LoginActivity, t.message)
                        onDialogEnd()
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    /**
     * Persists the session under the keys user_id, token and is_login, then passes id and token to
     * AppApplication's setters for in-process use.
     */
    private fun saveLoginInfo(memberId: String, token: String) {
        shareUtil.saveUserId("user_id", memberId)
        shareUtil.saveToken("token", token)
        shareUtil.setLoginStatus("is_login", true)
        AppApplication.setUserId(memberId)
        AppApplication.setToken(token)
    }

    private fun getLoginCode() {
        onDialogStart()
        // Sends the raw field text with the fixed arguments "2" and "6"; on success the get-code
        // button is passed to CommonUtils.setCountdorw.
        service.getCode(et_mobile.text.toString(), "2", "6")
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        CommonUtils.setCountdorw(btn_get_code)
                        onDialogEnd()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(this@LoginActivity, t.message)
                        onDialogEnd()
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    /**
     * Exchanges the platform uid, code, name, nickname and avatar URL, plus the app channel, for a
     * server session.
     */
    private fun thirdPartyLogin(uid: String, thirdCode: String, thirdName: String, userNick: String, userImgUrl: String) {
        service.thirdPartyLogin(uid, thirdCode, thirdName, userNick, userImgUrl, (application as AppApplication).channel)
                .enqueue(object : ServerCallback<DataThirdParty>(this) {
                    override fun success(call: Call<BaseBean<DataThirdParty>>, response: Response<BaseBean<DataThirdParty>>) {
                        val dataThirdParty = response.body()!!.data
                        saveLoginInfo(dataThirdParty.memId, dataThirdParty.tokEn)
                        // 手机号为空则需要绑定手机，否则回到首页
                        if (TextUtils.isEmpty(dataThirdParty.mobile)) {
                            // An empty mobile in the response opens UpdateMobilePhoneActivity in
                            // TYPE_BIND mode instead of scheduling the return to MainActivity, and
                            // this activity stays open.
                            startActivity(Intent(this@LoginActivity, UpdateMobilePhoneActivity::class.java).putExtra("type", UpdateMobilePhoneActivity.TYPE_BIND))
                        } else {
                            ExitUtils.exitDelayWithFlags(this@LoginActivity, MainActivity::class.java, 1000L, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                    }

                    override fun fail(call: Call<BaseBean<DataThirdParty>>, t: Throwable) {
                        ToastUtil.showToast(this@LoginActivity, t.message)

                    }

                    override fun completion() {

                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so UMShareAPI can finish the authorization started from onClick.
        getShareAPI().onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        // Other screens can close the login page by posting this target; any other target is
        // ignored.
        if (busEvent.mTarget == "event_close_login_activity") {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the UMShareAPI and unregisters from the bus, matching the registration in
        // initParams.
        getShareAPI().release()
        EventBusManager.getInstance().unregister(this)
    }

    public override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        // Lets UMShareAPI save its state into the same bundle.
        getShareAPI().onSaveInstanceState(outState)
    }

}
