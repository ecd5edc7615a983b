package com.bradano.bubugao.components.mine.setting

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.components.login.LoginActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_setting.*
import retrofit2.Call
import retrofit2.Response

/**
 * description: 设置页面
 */
class SettingActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * 请求工具
     */
    private lateinit var service: RetrofitService

    /**
     * 和点击版本信息有关
     */
    private var mFirstClickTime: Long = 0
    private var mClickCount = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.setting_text)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // The !! makes this throw if RetrofitUtils has no instance.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {}

    override fun initViewParams() {

        tv_about_us.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        tv_copyright.setOnClickListener(this)
        tv_help_center.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
        tv_feedback.setOnClickListener(this)
        tv_version.setOnClickListener(this)

        // Fills the version placeholder with the versionName from getAppPackageName(), which is ""
        // if the package lookup fails.
        tv_version.text =
            String.format(resources.getString(R.string.txt_version_name), getAppPackageName())
    }

    override fun onClick(view: View?) {
        if (view == tv_about_us) {
            startActivity(Intent(this, AgreementActivity::class.java).putExtra("type", AgreementActivity.TYPE_ABOUT))
        } else if (view == tv_protocol) {
            startActivity(Intent(this, AgreementActivity::class.java).putExtra("type", AgreementActivity.TYPE_USER_PROTOCOL))
        } else if (view == tv_copyright) {
            startActivity(Intent(this, AgreementActivity::class.java).putExtra("type", AgreementActivity.TYPE_COPYRIGHT))
        } else if (view == tv_help_center) {// 跳转到 帮助中心
            startActivity(Intent(this, ServiceCenterActivity::class.java))
        } else if (view == tv_feedback) {// 跳转到 意见反馈
            startActivity(Intent(this, FeedbackActivity::class.java))
        } else if (view == tv_logout) {// 退出登陆
            logout()
        } else if (view == tv_version) {

            // A tap counts only if it comes within 4000 ms of the run's first tap. A later tap
            // starts a new run with the count at 0. So the count reaches 15 on the 16th tap within
            // those 4 seconds.
            if (mFirstClickTime != 0L && System.currentTimeMillis() - mFirstClickTime <= 4000) {
                mClickCount++
            } else {
                mFirstClickTime = System.currentTimeMillis()
                mClickCount = 0
            }
            if (mClickCount == 15) {
                // The toast shows the channel, then the version code with its first three digits
                // dropped. For example, 1002005 becomes "2005".
                showToast("---" + (application as AppApplication).channel + "-" + getVersionCode().toString().substring(3) + "-" + "r" + "---")
                // Setting the time to 0 sends the next tap to the else branch, which starts a new
                // run and resets the count.
                mFirstClickTime = 0
            }
        }
    }

    private fun logout() {
        onDialogStart()
        // The !! makes this throw if no userId is stored.
        service.logout(AppApplication.userId!!)
            .enqueue(object : ServerCallback<Any>(this) {
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    // 清空数据 模拟退出
                    LoginUtil.loginOut(this@SettingActivity)
                    MobclickAgent.onProfileSignOff()

                    goToActivity(LoginActivity::class.java)
                    // Posts an event aimed at "show_home_page" with the mine tab id as its
                    // position, then closes this screen.
                    val event = BusEvent()
                    event.mTarget = "show_home_page"
                    event.position = R.id.rb_mine
                    EventBusManager.instance.post(event)
                    finish()
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    // Shows the failure message as a toast and stays on this screen, so the user
                    // can try again.
                    ToastUtil.showToast(this@SettingActivity, t.message)
                    onDialogEnd()
                }

                // The dialog is also closed here, as well as in success and fail.
                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    /**
     * 获取版本名
     */
    private fun getAppPackageName(): String {
        var packageInfo: PackageInfo
        var versionName = ""
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    /**
     * 获取版本号
     */
    private fun getVersionCode(): Int {
        var packageInfo: PackageInfo
        var versionCode = 0
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

}
