/*
 * Shows a splash screen with a countdown, may show a cached image or video ad fetched from the
 * server, then opens either the guide pages or the main screen. onCreate restores the saved
 * credentials and requests today's ads only when the first-open flag is false. processSplashAd
 * picks the first eligible ad that is already downloaded, and showSplashAd renders it. One shared
 * CountDownTimer drives navigation: a video restarts it with the video's length, and skip, an ad
 * click or onDestroy cancel it.
 */
package com.bradano.bubugao

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.Advertisement
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.Page
import com.bradano.bubugao.bean.request.AdReq
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.PathUtils
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.TimeUtils
import com.bradano.bubugao.utils.stateBar.StatusBarUtil
import com.bradano.bubugao.views.EmptyControlVideo
import com.orhanobut.logger.Logger
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_welcome.*
import pl.droidsonroids.gif.GifImageView
import retrofit2.Call
import retrofit2.Response
import java.io.File

class WelcomeActivity : Activity() {

    private var countDownTimer: CountDownTimer? = null
    /**
     * Read from preferences in onCreate; when true no ad is requested and getGuiderPage opens the
     * guide pages instead of the main screen.
     */
    private var isFistOpen: Boolean = true
    /**
     * Starts at 0, so the first ad click always passes the 4000 ms check in clickAd; it is only
     * updated when a click is ignored.
     */
    private var clickTime: Long = 0
    /**
     * Set by showSplashAd and forwarded to the main screen when the countdown ends or the user
     * skips.
     */
    private var mAd: Advertisement? = null
    private lateinit var service: RetrofitService
    private lateinit var shareUtil: ShareUtil
    /**
     * Every enqueued request is kept here so onDestroy can cancel any that are still pending.
     */
    private val callList = ArrayList<Call<*>?>()

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL)

        // On API 21+ the layout extends behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var window = window
            var decorView = window.decorView
            var option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }

        StatusBarUtil.statusBarLightMode(this, true)
        // The !! throws if RetrofitUtils has no instance, which would crash before any request is
        // built.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        shareUtil = ShareUtil(this)
        // Copied into the AppApplication globals before getAdList can run.
        AppApplication.userId = shareUtil.getUserId("user_id")
        AppApplication.token = shareUtil.getToken("token")
        AppApplication.userType = shareUtil.getUserType("user.type")

        isFistOpen = shareUtil.getOpenStatue("is_first_open")
        if (!isFistOpen) {
            getAdList()
        }

        // The countdown starts whether or not an ad will be shown, so the screen always moves on,
        // by default after 3500 ms.
        countDown()
        stvSkipAd.setOnClickListener {
            // Disabling the button and cancelling the timer stop a second getGuiderPage call,
            // either from another tap or from onFinish.
            stvSkipAd.isEnabled = false
            countDownTimer?.cancel()
            getGuiderPage()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        videoAd.scaleType = 0
        videoAd.release()
        // Cancelling the pending calls keeps their callbacks from running after the views are
        // gone.
        for (item in callList) {
            item?.cancel()
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    private fun clickAd(ad: Advertisement) {
        // Returns early when a click comes less than 4000 ms after the last ignored one.
        if (System.currentTimeMillis() - clickTime < 4000) {
            clickTime = System.currentTimeMillis()
            return
        }

        countDownTimer?.cancel()

        val intent = Intent(this, Main2Activity::class.java)
        intent.putExtra("ad.info", ad)
        startActivity(intent)
        finish()
    }

    private fun countDown(duration: Long? = null) {
        // A null, zero or negative duration falls back to 3500 ms.
        var countDown = 3500.toLong()
        if (duration != null && duration > 0) {
            countDown = duration
        }
        countDownTimer = object : CountDownTimer(countDown, 1000) {
            override fun onFinish() {
                getGuiderPage()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Rounds the remaining seconds up, so 2499 ms left shows 3 and 499 ms shows 1.
                stvSkipAd.text = String.format(getString(R.string.str_skip), (millisUntilFinished / 1000).toInt() + 1)
            }
        }
        countDownTimer?.start()
    }

    private fun getAdList() {
        val cid = AppApplication.channel
        val startDate = TimeUtils.getTodayDate()
        val endDate = TimeUtils.getTodayDate()
        val ad = AdReq(startDate, endDate, "00", null, cid)
        // Asks for the first 10 ads sorted ascending by "queue", and processSplashAd checks them
        // in that order.
        val page = Page(1, 10, "queue", "asc")
        val data: HashMap<String, Any> = HashMap()
        data["advertisement"] = ad
        val req = BaseRequest<Any>(null, data, page)

        var call = service.getAdList(req)
        callList.add(call)
        call.enqueue(object : ServerCallback<List<Advertisement>>(this) {
            override fun fail(call: Call<BaseBean<List<Advertisement>>>, t: Throwable) {
                Logger.d("--->获取广告信息失败")
            }

            override fun success(call: Call<BaseBean<List<Advertisement>>>, response: Response<BaseBean<List<Advertisement>>>) {
                // The !! throws if the response has no body.
                processSplashAd(response.body()!!.data)
            }

            override fun completion() {
            }
        })
    }

    fun getGuiderPage() {
        val intent = Intent()
        if (isFistOpen) {
            val array = arrayListOf<Int>(
                    R.mipmap.pic_guide_page_1,
                    R.mipmap.pic_guide_page_2,
                    R.mipmap.pic_guide_page_3,
                    R.mipmap.pic_guide_page_4
            )
            intent.setClass(this, GuiderPageActivity::class.java)
            intent.putIntegerArrayListExtra("guide.pic.url",array)
        } else {
            if (mAd != null) {
                // A clickType of 0 marks an ad forwarded without a tap; the click listeners set 1
                // instead.
                mAd?.clickType = 0
                intent.putExtra("ad.info", mAd)
            }
            intent.setClass(this, Main2Activity::class.java)
        }

        startActivity(intent)
        finish()
    }

    private fun playAdVideo(url: String) {
        videoAd.setCallback(object : EmptyControlVideo.AdVideoCallback {
            override fun onError() {
            }

            override fun onPrepared() {
                videoGroup.visibility = View.VISIBLE

                countDownTimer?.cancel()
                // Restarts the countdown one second shorter than the video, so a 6000 ms video
                // navigates after 5000 ms.
                countDown(videoAd.duration.toLong() - 1000)
            }

            override fun onComplete() {
                videoAd.visibility = View.GONE
            }

        })
        videoAd.setUp(url, false, "")
        videoAd.startPlayLogic()
        videoAd.scaleType = -4

        ivMute.setOnClickListener {
            setMuteBtnIcon(videoAd.toggleMute())
        }
    }

    private fun processSplashAd(adList: List<Advertisement>?) {
        if (adList == null || adList.isEmpty()) {
            Logger.d("No splash ads")
            return
        }
        for (ad in adList) {
            Logger.d("splash ad info ad.state = ${ad.state} , ad.url = ${ad.filepath}")

            // An ad qualifies only with state 1, adtype "1" (image) or "2" (video), and repeatShow
            // null or "1".
            if (ad.state == 1 && (ad.adtype == "1" || ad.adtype == "2") && (ad.repeatShow == null || ad.repeatShow == "1")) {
                // The ad must already be recorded in preferences as downloaded under its filepath
                // key. The first qualifying ad is shown and the loop stops.
                if (shareUtil.getContent(ad.filepath) == "splash_downloaded") {
                    showSplashAd(ad)
                    return
                }
            }

            // Logged once for each ad that is not shown.
            Logger.d("No ads fits the splash billboard")
        }
    }

    private fun setMuteBtnIcon(isMute: Boolean) {
        if (isMute) {
            ivMute.setImageResource(R.mipmap.icon_ad_mute)
        } else {
            ivMute.setImageResource(R.mipmap.icon_ad_volume)
        }
    }

    private fun showSplashAd(ad: Advertisement) {
        stvSkipAd.visibility = View.VISIBLE

        mAd = ad
        when (ad.adtype) {
            "2" -> {
                // Keeps the part after the first '/', so "splash/a.mp4" becomes "a.mp4". With no
                // '/', indexOf returns -1 and the whole path is kept.
                val subString = ad.filepath!!.substring(ad.filepath.indexOf('/') + 1)
                playAdVideo("file://" + PathUtils.getInternalAppFilesPath() + "/ad/splash/" + subString)
                videoClick.setOnClickListener {
                    ad.clickType = 1
                    clickAd(ad)
                }
            }
            "1" -> {
                val subString = ad.filepath!!.substring(ad.filepath.indexOf('/') + 1)
                // The image uses the same ad/splash path rule as the video branch but is loaded as
                // a plain file path without a URI scheme.
                val file = PathUtils.getInternalAppFilesPath() + "/ad/splash/" + subString
                ivSplashAd.setImageURI(Uri.fromFile(File(file)))
                ivSplashAd.visibility = GifImageView.VISIBLE
                ivSplashAd.setOnClickListener {
                    ad.clickType = 1
                    clickAd(ad)
                }
            }
        }
    }
}
