/*
 * Shows and edits the signed-in user's profile: VIP code, nickname, phone, sex, avatar, receive
 * address and WeChat link. On start it fetches the profile through the shared service and binds it
 * into the views. Sex, WeChat link and avatar are sent to the backend directly from this screen.
 * Phone and nickname open other screens under request code CODE, and the profile is fetched again
 * when they return RESULT_OK. Each request shows the loading dialog when it starts and hides it
 * when it ends.
 */
package com.bradano.bubugao.components.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup

import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataPersonInfo
import com.bradano.bubugao.components.category.AddReceiveAddressActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.popupwindow.TakePhotoPopupWindow
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.ToastUtil
import com.orhanobut.logger.Logger
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import java.io.File

import kotlinx.android.synthetic.main.activity_person_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

class PersonInfoActivity : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener, TakePhotoPopupWindow.OnCallBackImagePathListener {


    /**
     * Single event object reused for every avatar-success broadcast; its target is overwritten
     * before each post.
     */
    private val busEvent = BusEvent()
    /**
     * Assigned in initParams; it is lateinit, so any network call made before that throws.
     */
    private lateinit var service: RetrofitService
    private var shareAPI: UMShareAPI? = null
    /**
     * Sex code sent to the backend: 0 for rbSecket, 1 for rbMan, 2 for rbWoMan, matching the
     * strings bindData reads back. It is kept between calls so the WeChat bind resends the current
     * value.
     */
    private var sex: Int? = 0// 性别
    /**
     * Request code shared by the phone and nickname screens; onActivityResult refetches the
     * profile for either one on RESULT_OK.
     */
    private val CODE = 1000
    private var takePhotoPopupWindow: TakePhotoPopupWindow? = null

    private var mAuthListener: UMAuthListener? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_person_info
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rbMan -> sex = 1
            R.id.rbSecket -> sex = 0
            R.id.rbWoMan -> sex = 2
        }
        // The new sex is sent at once with an empty flag, so a successful save does not refetch
        // the profile.
        updatePersonInfo(sex.toString(), "")
    }

    /**
     * The chosen picture is shown locally first, then uploaded.
     */
    override fun onSelectImagePath(path: String) {
        GlideUtils.loadImageView(this, path, riv_header_image)
        updateUserHeaderImage(path)
    }

    override fun onClick(v: View?) {
        when (v) {
            iv_back_icon -> finish()
            rl_take_photo -> {
                // The popup is created once on first use and reused; this activity becomes its
                // image-path listener.
                if (takePhotoPopupWindow == null) {
                    takePhotoPopupWindow = TakePhotoPopupWindow(this, R.layout.layout_popupwindow)
                    takePhotoPopupWindow!!.mListener = this
                }
                takePhotoPopupWindow!!.showAtLocation(linear_person_info_container, Gravity.BOTTOM, 0, 0)
            }
            ll_address -> {
                startActivity(Intent(this, AddReceiveAddressActivity::class.java))
            }
            rl_mobile_phone -> {// 修改手机号
                goToActivity(UpdateMobilePhoneActivity::class.java, null, CODE)
            }

            rl_update_login_password -> {// 修改登录密码
                startActivity(Intent(this, UpdateLoginPasswordActivity::class.java))
            }
            rl_update_nick_name -> {// 修改昵称
                val bundle = Bundle()
                // The current nickname is handed over so the editing screen receives the existing
                // value.
                bundle.putString("user_name", tv_user_name.text.toString())
                goToActivity(UpdateNickNameActivity::class.java, bundle, CODE)
            }

            rl_bind_weixin -> { //绑定微信 获取微信授权信息
                // The platform info comes back through the cached listener built in
                // getAuthListener.
                getShareAPI().getPlatformInfo(this, SHARE_MEDIA.WEIXIN, getAuthListener())
            }
        }
    }

    /**
     * Builds the listener once and caches it. Start shows the loading dialog and every outcome
     * hides it. On completion the uid is sent as the flag together with the current sex, so uid
     * abc becomes WXabc.
     */
    private fun getAuthListener(): UMAuthListener {

        if (mAuthListener == null) {
            this.mAuthListener = object : UMAuthListener {
                override fun onStart(platform: SHARE_MEDIA?) {
                    onDialogStart()
                }

                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                    onDialogEnd()
                    val uid = data!!["uid"]
                    Logger.d("uid = %s", uid)
                    updatePersonInfo(sex.toString(), "WX" + uid)
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    onDialogEnd()
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                    onDialogEnd()
                }
            }
        }

        return mAuthListener!!
    }

    /**
     * The SDK handle is fetched on first use and cached for later bind requests.
     */
    private fun getShareAPI(): UMShareAPI {
        if (shareAPI == null) {
            shareAPI = UMShareAPI.get(this)
        }
        return shareAPI!!
    }


    override fun initView(savedInstanceState: Bundle?) {
        iv_back_icon.setOnClickListener(this)
        rl_take_photo.setOnClickListener(this)
        ll_address.setOnClickListener(this)
        rl_mobile_phone.setOnClickListener(this)
        rg_sex.setOnCheckedChangeListener(this)
        rl_update_login_password.setOnClickListener(this)
        rl_update_nick_name.setOnClickListener(this)

        rl_bind_weixin.setOnClickListener(this)

        tv_title.text = "个人信息"
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initViewParams() {
        getInfoDatas()
    }

    private fun getInfoDatas() {
        onDialogStart()

        // userId is force-unwrapped, so a missing login id throws here.
        service.getPersonInfo(AppApplication.userId!!, AppApplication.token)
                .enqueue(object : ServerCallback<DataPersonInfo>(this) {
                    override fun success(call: Call<BaseBean<DataPersonInfo>>, response: Response<BaseBean<DataPersonInfo>>) {
                        // Both the response body and its data are force-unwrapped before binding.
                        bindData(response.body()!!.data)
                    }

                    override fun fail(call: Call<BaseBean<DataPersonInfo>>, t: Throwable) {
                        ToastUtil.showToast(this@PersonInfoActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    //修改性别信息
    private fun updatePersonInfo(sex: String, callFlag: String) {
        onDialogStart()
        service.updatePersonInfoSex(AppApplication.userId!!, sex, callFlag)
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        // A non-empty flag means a WeChat bind, so the profile is reloaded to show
                        // the new link; plain sex changes skip the reload.
                        if (!TextUtils.isEmpty(callFlag)) {
                            getInfoDatas()
                        }
                        onDialogEnd()
                    }

                    override fun completion() {
                        onDialogEnd()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(this@PersonInfoActivity, t.message)
                        onDialogEnd()
                    }
                })
    }

    private fun updateUserHeaderImage(imgPath: String) {
        onDialogStart()
        // Builds a single-part multipart body whose file field is userAvater1, named after the
        // file itself, and passes its part list to the service.
        val files = MultipartBody.Builder()
        val file = File(imgPath)
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-dataCollection"), file)
        files.addFormDataPart("userAvater1", file.name, fileBody)
        val parts = files.build().parts()

        service.updateUserHeaderImage(parts)
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        // Posting update_mine_info lets subscribers on the event bus refresh their
                        // copy of the profile.
                        busEvent.mTarget = "update_mine_info"
                        EventBusManager.getInstance().post(busEvent)
                        ToastUtil.showToast(this@PersonInfoActivity, "修改成功")
                        onDialogEnd()
                    }

                    override fun completion() {
                        onDialogEnd()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(this@PersonInfoActivity, t.message)
                        onDialogEnd()
                    }
                })
    }

    private fun bindData(bean: DataPersonInfo) {

        tv_vip_code.text = bean.memCode //vip 码
        tv_user_name.text = bean.nick // 用户昵称
        tv_mobile_phone.text = bean.mobile // 手机号
        //微信
        if (TextUtils.isEmpty(bean.callFlag)) {// 微信未绑定
            // 绑定微信
            rl_bind_weixin.isClickable = true
        } else {
            // Once a flag exists, the row stops reacting to taps and the flag text is shown.
            rl_bind_weixin.isClickable = false
            tv_wx_num.text = bean.callFlag//微信号
        }

        // 性别
        when {
            // Any value other than 0 or 1, including null, selects rbWoMan.
            bean.sex == "0" -> rbSecket.isChecked = true
            bean.sex == "1" -> rbMan.isChecked = true
            else -> rbWoMan.isChecked = true
        }

        // The address is the four authInfo parts joined with no separator; for example, pv A, ct
        // B, dt C and da D give ABCD.
        tv_receive_address.text = bean.authInfo.pv + bean.authInfo.ct + bean.authInfo.dt + bean.authInfo.da

        GlideUtils.loadImageView(this, bean.imgUrl, riv_header_image)// 头像
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes other than CODE go to the photo popup if it was created; if it never was,
        // the result is dropped.
        if (requestCode == CODE) {// 修改手机号 / 昵称
            if (resultCode == Activity.RESULT_OK) {
                getInfoDatas()
            }
        } else if (takePhotoPopupWindow != null) {
            takePhotoPopupWindow!!.onActivityResult(requestCode, resultCode, data)
        }
    }

}
