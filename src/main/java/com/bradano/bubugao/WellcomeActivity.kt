/*
 * Shows a splash screen for three seconds, then opens either the guide pages or the main screen
 * depending on a stored first-open flag. onCreate sets the layout, the analytics scenario and a
 * transparent full-screen status bar, creates the Retrofit service and ShareUtil, and reads the
 * flag before calling getGuiderPage, which schedules the delayed jump that reads it. onResume and
 * onPause forward to MobclickAgent so analytics sessions follow this screen's lifecycle.
 */
package com.bradano.bubugao

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.stateBar.StatusBarUtil
import com.umeng.analytics.MobclickAgent

/**
 * 欢迎界面
 */
class WellcomeActivity : Activity() {

    /**
     * Defaults to true, but onCreate always overwrites it from ShareUtil before the delayed
     * navigation reads it.
     */
    private var isFistOpen: Boolean = true
    /**
     * 初始化工具类 Retrofit
     */
    private lateinit var service : RetrofitService
    /**
     * 本地配置信息工具类
     */
    private lateinit var shareUtil: ShareUtil


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wellcome)

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL)

        if (Build.VERSION.SDK_INT in 19..20) {
        }
        // From API 21 on, the layout is drawn beneath the status bar and the bar itself is made
        // transparent, so the splash image fills the screen.
        if (Build.VERSION.SDK_INT >= 21) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }

        StatusBarUtil.statusBarLightMode(this, true)

        // 初始化工具类
        service=RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        // 初始化
        shareUtil = ShareUtil(this@WellcomeActivity)
        // 拿到配置信息的值
        isFistOpen = shareUtil.getOpenStatue("is_first_open")

        // Must come after the flag is read, because the scheduled runnable branches on isFistOpen.
        getGuiderPage()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * 首页引导页
     *
     */
    private fun getGuiderPage() {

        // The three guide images are passed as resource ids under "guide.pic.url", and only on the
        // first-open path.
        val tempList = arrayListOf<Int>()
        tempList.add(R.mipmap.pic_guide_page_1)
        tempList.add(R.mipmap.pic_guide_page_2)
        tempList.add(R.mipmap.pic_guide_page_3)

        // Handler() binds to the looper of the calling thread, here the main thread from onCreate,
        // so the navigation runs on the UI thread after 3000 ms.
        Handler().postDelayed({
            val intent = Intent()
            if (isFistOpen) {// 第一次打开调引导页
                intent.setClass(this, GuiderPageActivity::class.java)
                intent.putIntegerArrayListExtra("guide.pic.url", tempList)
            } else {// 已经打开了就跳首页
                intent.setClass(this, MainActivity::class.java)
            }
            startActivity(intent)
            // Finishing the splash keeps Back from returning to it.
            finish()
        }, 3000)
    }
}
