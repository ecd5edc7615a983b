/*
 * Shows the signed-in user's profile (avatar, member code, nickname, gender) loaded from the
 * server, and lets the user change avatar, nickname or gender. initViewParams calls
 * getPersonalInfo, whose success callback hands the response data to bindData; bindData caches it
 * in mPersonalInfo, syncs the stored user type and name, and fills the views. Tapping nickname or
 * gender starts UpdateInfoActivity for a result, and an OK result posts "update_mine_info" on the
 * event bus and reloads the profile. Tapping the avatar opens TakePhotoPopupWindow; other activity
 * results are forwarded to it, and it reports a chosen image path through onSelectImagePath, which
 * uploads it. mService and mSpUtil are lateinit and set in initParams, so every network and
 * storage call depends on that having run first.
 */
package com.bradano.bubugao.components.mine

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataPersonInfo
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.popupwindow.TakePhotoPopupWindow
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_personal_info2.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File

import retrofit2.Call
import retrofit2.Response

class PersonalInfo2Activity : ToolbarActivity(), View.OnClickListener,
    TakePhotoPopupWindow.OnCallBackImagePathListener {


    companion object {
        /**
         * Marks results coming back from UpdateInfoActivity; onActivityResult sends any other
         * request code to the avatar popup.
         */
        const val REQUEST_CODE_MODIFY = 1
    }

    private lateinit var mService: RetrofitService
    private var mAvatarPopupWindow: TakePhotoPopupWindow? = null
    private lateinit var mSpUtil: ShareUtil
    /**
     * Null until the first successful fetch, and the nickname and gender taps do nothing while it
     * is null.
     */
    private var mPersonalInfo: DataPersonInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_info2
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return "我的信息"
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // The !! throws if RetrofitUtils has no instance yet.
        mService = RetrofitUtils.instance!!.create(RetrofitService::class.java)
        mSpUtil = ShareUtil(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        clAvatar.setOnClickListener(this)
        llNickName.setOnClickListener(this)
        llGender.setOnClickListener(this)
    }

    override fun initViewParams() {
        getPersonalInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so cancelled results reach neither the reload nor the popup.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_MODIFY -> {
                    EventBusManager.instance.post(
                        BusEvent().apply { mTarget = "update_mine_info" })
                    getPersonalInfo()
                }
                else -> {
                    // If the popup has never been created, the safe call drops the result.
                    mAvatarPopupWindow?.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    private fun getPersonalInfo() {
        onDialogStart()
        // The !! throws if there is no userId, so this screen expects a signed-in user.
        mService.getPersonInfo(userId = AppApplication.userId!!, token = AppApplication.token)
            .enqueue(object : ServerCallback<DataPersonInfo>(this@PersonalInfo2Activity) {
                override fun success(
                    call: Call<BaseBean<DataPersonInfo>>,
                    response: Response<BaseBean<DataPersonInfo>>
                ) {
                    // Throws if the response body is null.
                    bindData(personalInfo = response.body()!!.data)
                }

                override fun completion() {
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<DataPersonInfo>>, t: Throwable) {
                    ToastUtil.showToast(this@PersonalInfo2Activity, t.message)
                }
            })
    }

    private fun bindData(personalInfo: DataPersonInfo) {
        mPersonalInfo = personalInfo

        // The user type is the member property codes joined by commas, e.g. codes "A" and "B" give
        // "A,B"; a null list is rendered by the string template as the text "null".
        this.let { activity ->
            val userType = "${personalInfo.memProperties?.joinToString(","){memProperty->
                memProperty.code
            }}"
            // Writes to storage and the global only when the value changed.
            if(AppApplication.userType != userType){
                mSpUtil.saveUserType(key = "user.type",value = userType)
                AppApplication.userType = userType
            }

            GlideUtils.loadImageView(
                activity,
                personalInfo.imgUrl, civAvatar, isCrossFade = true
            )
            // Keeps the stored user name in step with the server nickname, writing only on a
            // change.
            if (mSpUtil.getUserName() != personalInfo.nick) {
                mSpUtil.saveUserName(nick = personalInfo.nick)
            }
            tvVipCode.text = personalInfo.memCode
            tvNickName.text = personalInfo.nick
            // "0" shows as kept private, "1" as male, and any other value, null included, as
            // female.
            tvGender.text = when (personalInfo.sex) {
                "0" -> "保密"
                "1" -> "男"
                else -> "女"
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            clAvatar -> {
                // The popup is built once and reused; the listener makes it call back into
                // onSelectImagePath.
                if (mAvatarPopupWindow == null) {
                    mAvatarPopupWindow = TakePhotoPopupWindow(
                        this@PersonalInfo2Activity,
                        R.layout.layout_popupwindow
                    ).apply {
                        mListener = this@PersonalInfo2Activity
                    }
                }
                // Anchored to the avatar row's parent and shown at the bottom of the screen.
                mAvatarPopupWindow!!.showAtLocation(clAvatar.parent as View, Gravity.BOTTOM, 0, 0)
            }
            llNickName -> {
                if (mPersonalInfo == null) return
                startActivityForResult(
                    Intent(this@PersonalInfo2Activity, UpdateInfoActivity::class.java).apply {
                        // Both current values are passed in both modes; the "modify.mode" extra
                        // decides which field the edit screen changes.
                        putExtra("personal.info", hashMapOf(
                            "nickname" to mPersonalInfo!!.nick,
                            "gender" to mPersonalInfo!!.sex
                        ))
                        putExtra("modify.mode", UpdateInfoActivity.MODE_MODIFY_NICK_NAME)
                    }, REQUEST_CODE_MODIFY
                )
            }
            llGender -> {
                if (mPersonalInfo == null) return
                startActivityForResult(
                    Intent(this@PersonalInfo2Activity, UpdateInfoActivity::class.java).apply {
                        putExtra("personal.info", hashMapOf(
                            "nickname" to mPersonalInfo!!.nick,
                            "gender" to mPersonalInfo!!.sex
                        ))
                        putExtra("modify.mode", UpdateInfoActivity.MODE_MODIFY_GENDER)
                    }, REQUEST_CODE_MODIFY
                )
            }
        }
    }

    override fun onSelectImagePath(path: String) {
        updateAvatar(path)
    }

    private fun updateAvatar(path: String) {
        onDialogStart()
        val builder = MultipartBody.Builder()
        val file = File(path)
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-dataCollection"), file)
        builder.addFormDataPart("userAvater1", file.name, requestBody)
        // The built multipart body is split back into its parts so the service gets them as a
        // list.
        val list: MutableList<MultipartBody.Part> = builder.build().parts()
        mService.updateUserHeaderImage(list)
            .enqueue(object : ServerCallback<Any>(this@PersonalInfo2Activity) {
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    // Tells other screens listening for "update_mine_info" to refresh.
                    EventBusManager.instance.post(
                        BusEvent().apply { mTarget = "update_mine_info" })
                    ToastUtil.showToast(this@PersonalInfo2Activity, "修改成功")
                    onDialogEnd()
                    // Shows the local file straight away instead of fetching the profile again.
                    GlideUtils.loadImageView(
                        this@PersonalInfo2Activity,
                        path, civAvatar, isCrossFade = true
                    )
                }

                override fun completion() {
                    onDialogEnd()
                }
                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    ToastUtil.showToast(this@PersonalInfo2Activity, t.message)
                    onDialogEnd()
                }
            })
    }
}
