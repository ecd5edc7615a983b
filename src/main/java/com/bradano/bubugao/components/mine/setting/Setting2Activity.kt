/*
 * Shows the settings screen, where each row opens another screen, the eye-protection switch adds
 * or removes a night-mode view, and the version label reveals build details after rapid taps.
 * initParams creates the network service and settings store that later code relies on, so it must
 * run before any click or pause. initView wires every row to the single onClick, which tells the
 * rows apart by comparing the clicked view with each view found by id. The switch state is read
 * from the settings store in initViewParams and written back in onPause, so the setting lasts
 * across visits.
 */
package com.bradano.bubugao.components.mine.setting

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.components.category.AddReceiveAddressActivity
import com.bradano.bubugao.components.login.LoginActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.utils.ktx.nightMode
import com.bradano.bubugao.utils.ktx.removeNightMode
import com.umeng.analytics.MobclickAgent
import com.brirevan.common.bigdata.BehaviorUtil
import retrofit2.Call
import retrofit2.Response

class Setting2Activity : ToolbarActivity(), View.OnClickListener {

    /**
     * Start time in milliseconds of the current rapid-tap window on the version label; 0 means no
     * window is open.
     */
    private var mFirstClickTime: Long = 0
    /**
     * Taps counted after the one that opened the window.
     */
    private var mClickCount: Int = 0
    /**
     * Both lateinit fields are assigned only in initParams; reading either before that throws.
     */
    private lateinit var mService: RetrofitService
    private lateinit var mSpUtil: ShareUtil
    /**
     * The view returned by nightMode(), kept so unchecking the switch can remove that exact view.
     */
    private var mNightModeView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_setting2
    }


    override fun getToolBarTitle(): String {
        return "设置"
    }


    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    /**
     * The return type is taken from the call site, so the caller's type argument must match the
     * real view class.
     */
    private fun <T : View> find(id: Int): T = findViewById(id)

    override fun initParams(savedInstanceState: Bundle?) {

        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        mSpUtil = ShareUtil(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        find<TextView>(R.id.tvAddress).setOnClickListener(this)
        find<TextView>(R.id.tvAccountSafe).setOnClickListener(this)
        find<TextView>(R.id.tvCopyrightNotice).setOnClickListener(this)
        find<TextView>(R.id.tvProtocolOfUsage).setOnClickListener(this)
        find<ConstraintLayout>(R.id.clAboutUs).setOnClickListener(this)
        find<SuperTextView>(R.id.stvLogout).setOnClickListener(this)
        find<TextView>(R.id.tvVersion).setOnClickListener(this)
        find<TextView>(R.id.tvAccountMonitor).setOnClickListener(this)
        // Unchecking with no stored view does nothing, because of the safe call.
        find<Switch>(R.id.swSaveEye).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mNightModeView = nightMode()
            } else {
                mNightModeView?.apply {
                    removeNightMode(this)
                }
            }
        }
    }

    override fun initViewParams() {
        find<TextView>(R.id.tvVersion).text = String.format("版本%s", getVersionName())
        // Any stored value other than "ON", including a missing one, leaves the switch unchecked.
        val spVaule = mSpUtil.getSetting("setting.save.eye")
        val sw = find<Switch>(R.id.swSaveEye)
        // If initView has already registered the listener, changing the checked state here fires
        // it and adds the night-mode view.
        sw.isChecked = spVaule == "ON"
    }

    private fun getVersionName(): String {
        var packInfo: PackageInfo? = null
        try {
            packInfo = packageManager.getPackageInfo(packageName, 0)
            // Returns "" when the package lookup fails.
            return packInfo!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""

    }

    private fun getVersionCode(): Int {
        var packInfo: PackageInfo? = null
        try {
            packInfo = packageManager.getPackageInfo(packageName, 0)
            return packInfo!!.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    override fun onClick(v: View?) {
        // Views are compared one by one in order, and a null or unlisted view matches no branch.
        when (v) {
            find<TextView>(R.id.tvAddress) -> {
                startActivity(Intent(this, AddReceiveAddressActivity::class.java))
            }
            find<TextView>(R.id.tvAccountSafe) -> {
                startActivity(Intent(this, AccountSafeActivity::class.java))
            }
            find<TextView>(R.id.tvCopyrightNotice) -> {
                startActivity(Intent(this, AgreementActivity::class.java)
                        .putExtra("type", AgreementActivity.TYPE_COPYRIGHT))
            }
            find<TextView>(R.id.tvProtocolOfUsage) -> {
                startActivity(Intent(this, AgreementActivity::class.java)
                        .putExtra("type", AgreementActivity.TYPE_SERVICE_PROTOCOL))
            }
            find<ConstraintLayout>(R.id.clAboutUs) -> {
                startActivity(Intent(this, AgreementActivity::class.java)
                        .putExtra("type", AgreementActivity.TYPE_ABOUT))
            }

            find<TextView>(R.id.tvAccountMonitor) -> {
                startActivity(Intent(this, AccountMonitorActivity::class.java))
            }
            find<TextView>(R.id.tvVersion) -> {
                //4秒内连续点击时显示渠道和版本信息
                if (mFirstClickTime == 0L || System.currentTimeMillis() - mFirstClickTime > 4000) {
                    mFirstClickTime = System.currentTimeMillis()
                    mClickCount = 0
                } else {
                    mClickCount++
                }
                // That makes 16 taps in total. Resetting the start time makes the next tap open a
                // new window.
                if (mClickCount >= 15) {
                    // substring(3) drops the first three digits of the version code, so 1234567
                    // shows as "4567".
                    showToast("---${(application as AppApplication).channel}-${getVersionCode().toString().substring(3)}-${"r"}---")
                    mFirstClickTime = 0L
                }
            }
            find<SuperTextView>(R.id.stvLogout) -> {
                //退出登录
                logout()
            }
        }
    }

    private fun logout() {
        // Each callback path calls onDialogEnd to balance this call.
        onDialogStart()
        mService.logout(AppApplication.getUserId()!!).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // On success, local login data is cleared and sign-out is recorded for analytics.
                // LoginActivity is opened, and a "show_home_page" event asks listeners to show the
                // rbMine tab. This screen then finishes.
                LoginUtil.loginOut(this@Setting2Activity)
                MobclickAgent.onProfileSignOff()
                goToActivity(LoginActivity::class.java)
                EventBusManager.getInstance().post(BusEvent().apply {
                    mTarget = "show_home_page"
                    position = R.id.rbMine
                })
                BehaviorUtil.userSingOut(this@Setting2Activity)
                finish()
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@Setting2Activity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }


        })
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause means the value is stored even when the activity is left without a
        // click.
        val sw = find<Switch>(R.id.swSaveEye)
        if (sw.isChecked) {
            mSpUtil.saveSetting("setting.save.eye", "ON")
        } else {
            mSpUtil.saveSetting("setting.save.eye", "OFF")

        }
    }
}
