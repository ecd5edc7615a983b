/*
 * Shows one course or goods item: it loads the goods detail by id, builds the intro, catalog and
 * comments tabs, and sets up a video player inside a collapsing app bar, plus cart, buy-now, trial
 * and TV casting actions. Setup runs as initParams (API client and settings store), initView
 * (window, app bar and player), then initViewParams, which requests the detail; the success
 * callback fills mGoodsDetail, builds the tabs and binds the views. mGoodsDetail.playPosition is
 * the shared playback cursor: -1 means nothing picked, so the play button starts a trial, and
 * otherwise it is the contentTree index that the player, the catalog fragment, watch history and
 * casting all use. Player callbacks switch the app bar between collapsing and fixed modes and show
 * or hide the top buttons.
 */
package com.bradano.bubugao.components.course

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.ContentTree
import com.bradano.bubugao.bean.DataImmadiateBuy
import com.bradano.bubugao.bean.GoodsDetail
import com.bradano.bubugao.bean.Material
import com.bradano.bubugao.bean.request.BuyNowGoodsInfoReq
import com.bradano.bubugao.bean.request.BuyNowReq
import com.bradano.bubugao.bean.request.GoodsDetailReq
import com.bradano.bubugao.components.category.EditBookOrderActivity
import com.bradano.bubugao.components.home.ShopCarActivity
import com.bradano.bubugao.components.login.LoginActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.ErrThrowable
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.popupwindow.ImmediatelyBuyPopupWindow
import com.bradano.bubugao.upnp.view.UpnpControlView
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.StringUtils
import com.bradano.bubugao.views.CommonVideoStateCallback
import com.bradano.bubugao.views.GlideBlurformation
import com.bradano.bubugao.views.LewenPlayer
import com.bradano.bubugao.views.listener.AppBarStateChangeListener
import com.orhanobut.logger.Logger
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

import kotlinx.android.synthetic.main.activity_course_detail2.*

import q.rorbin.badgeview.QBadgeView

import retrofit2.Call
import retrofit2.Response

/**
 * Listens to its own buttons through onClick, to the catalog tab through onFragmentCourseSelected,
 * and to the casting view through the UpnpStateListener callbacks.
 */
class CourseDetail2Activity : BaseActivity(), View.OnClickListener, CourseCatalogFragment.OnFragmentInteractionListener,
    UpnpControlView.UpnpStateListener {

    /**
     * Created in initParams; every request method below needs it, so initParams must run before
     * any of them.
     */
    private lateinit var mApi: RetrofitService
    /**
     * Stays null until getGoodsDetail succeeds; click and player handlers check for null so that
     * taps made before the load do nothing or show a toast.
     */
    private var mGoodsDetail: GoodsDetail? = null
    /**
     * Holds the last mode passed to switchMode, so the pause and playing callbacks only rebuild
     * the app bar when the mode really changes.
     */
    private var mUIMode = UI_MODE_COLLAPSED
    /**
     * Built in initViewStateByData once the detail is known; it stays null until then, so the buy
     * button shows nothing before the load.
     */
    private var mBuyNowPop: ImmediatelyBuyPopupWindow? = null
    /**
     * Kept mutable because initFragments removes the catalog title for some goods, which keeps the
     * titles lined up with mFragments.
     */
    private var subPageTitle = mutableListOf("介绍", "目录", "评论")
    /**
     * Tab order is intro, catalog, comments. When the catalog is left out, index 1 holds the
     * comments fragment, so every `mFragments[1] as? CourseCatalogFragment` call gets null and
     * does nothing.
     */
    private var mFragments: MutableList<Fragment> = ArrayList()
    private lateinit var mSpUtil: ShareUtil

    /**
     * Fades the blurred cover, the bright mask and the top buttons as the app bar scrolls, using
     * the percent the listener reports.
     */
    private fun addAppBarLayoutScrollListener() {
        appBar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onProgress(percent: Double) {
                // The cover alpha falls linearly; at percent 0.2 the cover is at 0.8.
                ivBlurCover.alpha = 1 - percent.toFloat()
                // The mask only shows for the first half of the range: percent 0.2 gives 0.3, and
                // anything above 0.5 gives 0.
                if (percent <= 0.5f) viewBrightMast.alpha = 0.5f - percent.toFloat()
                else viewBrightMast.alpha = 0f
                processTopBtnUI(percent)
            }

            override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarStateChangeListener.State) {}
        })
    }

    /**
     * Sends the current playback point of a material to the server; success and failure are only
     * logged, so a failed report is dropped without any message to the user.
     */
    private fun addHistory(durationHistory: String, materialId: String, materialPid: String, goodsId: String, materialName: String) {
        val watchHistory = mapOf(
            "memId" to AppApplication.userId,
            "materialId" to materialId,
            "materialPid" to materialPid,
            "durationHistory" to durationHistory,
            "goodsId" to goodsId,
            "materialName" to materialName
        )

        // The server expects the fields nested under a "watchHistory" key inside the request's
        // data.
        val req = BaseRequest<Any>(data = mapOf("watchHistory" to watchHistory))

        mApi.addWatchHistory(req).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                Logger.d("添加历史记录成功...")
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                Logger.d("添加历史记录失败...")
            }

            override fun completion() {}
        })
    }

    /**
     * Adds amt units of a goods item to the cart; amt has to be a decimal integer string, or toInt
     * throws before any request is sent.
     */
    private fun addToShopCar(goodsId: String, amt: String) {
        // The progress dialog opened here is closed in completion, which runs on both success and
        // failure.
        onDialogStart()
        val cart = mapOf("cart" to mapOf("goodsId" to goodsId, "goodsCount" to amt.toInt()))
        val req = BaseRequest<Any>(data = cart)
        mApi.addToShopCar(req).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // Closes the buy popup only if it is open, because the request can also start from
                // the cart button while no popup is shown.
                mBuyNowPop?.let { if (it.isShowing) mBuyNowPop?.dismiss() }
                showToast("加入购物车成功")
                // The badge and the posted event both show the stored count plus one, but
                // AppApplication.shopCarNum is not changed here; two adds in a row from 3 both
                // show 4 unless other code updates the stored count.
                setShopCarShowNum(AppApplication.shopCarNum + 1)
                EventBusManager.getInstance().post(BusEvent().apply {
                    mTarget = "update_shop_car_num"
                    num = AppApplication.shopCarNum + 1
                    equal = true
                })
            }

            // An ErrThrowable shows its message with the server code in brackets; other errors
            // show only a non-null message, and a null one shows no toast.
            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                t.let {
                    if (it is ErrThrowable) showToast("${it.message}(${it.code})")
                    else if (it.message != null) showToast("${it.message}")
                }
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * Loads the goods detail and, on success, drives the rest of the screen setup; if the load
     * fails the activity closes.
     */
    private fun getGoodsDetail(goodsId: String) {
        onDialogStart()

        val req = GoodsDetailReq(goodsId)
        // The request body nests the GoodsDetailReq under a "goods" key.
        val detailReq = BaseRequest<Any>(data = mapOf("goods" to req))

        mApi.getGoodsDetail(detailReq).enqueue(object : ServerCallback<GoodsDetail>(this) {
            override fun success(call: Call<BaseBean<GoodsDetail>>, response: Response<BaseBean<GoodsDetail>>) {
                mGoodsDetail = response.body()!!.data
                //默认为-1
                mGoodsDetail?.playPosition = -1
                // The tabs must exist before the views are bound, because later callbacks read
                // mFragments[1].
                initFragments(mGoodsDetail!!)
                initViewStateByData(mGoodsDetail!!)
            }

            override fun fail(call: Call<BaseBean<GoodsDetail>>, t: Throwable) {
                showToast("课程加载失败了~")
                // Nothing on this screen works without the detail, so it closes instead of staying
                // half built.
                finish()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * Fetches the material of one content node, stores it on child.materialInfo and then runs
     * success; on failure only a toast appears and success never runs.
     */
    private fun getMaterialInfo(child: ContentTree, detail: GoodsDetail, success: () -> Unit) {
        onDialogStart()
        // Argument order follows the RetrofitService method: node id, ffGoodsId, courseId, node
        // pid, goodsId and the user id. The user id is forced non-null, so the user id must be set
        // before this call.
        mApi.getMaterialDetail(
            child.id,
            detail.goods.ffGoodsId,
            detail.courseId,
            child.pid,
            detail.goods.goodsId,
            AppApplication.userId!!
        ).enqueue(object : ServerCallback<Material>(this) {
            override fun success(call: Call<BaseBean<Material>>, response: Response<BaseBean<Material>>) {
                // The material is cached on the node, so later code reads the material's urlList
                // and name from contentTree.
                child.materialInfo = response.body()!!.data
                success()
            }

            override fun fail(call: Call<BaseBean<Material>>, t: Throwable) {
                showToast("数据加载失败")
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    /**
     * Places a one-item order and opens the order editing screen with the server's response.
     */
    private fun immediatelyBuy(goodsId: String, amt: String) {
        onDialogStart()

        // Only one goods line is sent; amt has to parse as an integer.
        val list = mutableListOf(BuyNowGoodsInfoReq(goodsId, amt.toInt()))

        val req = BuyNowReq(1, null, list)
        val reqWrapper = BaseRequest<Any>(data = req)
        mApi.buyNow(reqWrapper).enqueue(object : ServerCallback<DataImmadiateBuy>(this) {
            override fun success(call: Call<BaseBean<DataImmadiateBuy>>, response: Response<BaseBean<DataImmadiateBuy>>) {
                // EditBookOrderActivity gets the response under "parcelable_datas" inside a Bundle
                // stored as the "bundle_data" extra.
                startActivity(
                    Intent(this@CourseDetail2Activity, EditBookOrderActivity::class.java)
                        .putExtra("bundle_data", Bundle().apply { putParcelable("parcelable_datas", response.body()!!.data) })
                )
                mBuyNowPop?.dismiss()
            }

            override fun fail(call: Call<BaseBean<DataImmadiateBuy>>, t: Throwable) {
                showToast("${t.message}")
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    /**
     * Adds fragments to mFragments, so it must run once per screen; another call would append more
     * tabs.
     */
    private fun initFragments(detail: GoodsDetail) {
        mFragments.add(CourseIntroFragment.newInstance(detail))
        // When groupFlag is "1" or goodsFlag is "0", the catalog page and its title are both
        // dropped, giving two tabs: intro and comments.
        if (detail.goods.groupFlag == "1" || detail.goods.goodsFlag == "0") subPageTitle.remove("目录")
        else mFragments.add(CourseCatalogFragment.newInstance(detail))
        mFragments.add(CourseCommentsFragment.newInstance(detail))

        // The adapter gets the same list objects, so the titles and pages share one order.
        viewPager.adapter = CommonPageAdapter(supportFragmentManager, mFragments, subPageTitle)
        tabLayout.setViewPager(viewPager, subPageTitle.toTypedArray())
    }

    /**
     * Sets up the player: restores the saved quality choice, wires the fullscreen button and maps
     * player state callbacks onto screen behavior.
     */
    private fun initPlayer() {
        //从sp读取保存的清晰度设置，传给player
        val sharpness = mSpUtil.getSetting("setting.sharpness.position")
        // The stored value must be a decimal integer string, since toInt runs on it.
        if (sharpness.isNotEmpty()) player.mSourcePosition = sharpness.toInt()


        player.enlargeImageRes = R.mipmap.icon_custom_enlarge
        player.shrinkImageRes = R.mipmap.icon_custom_shrink
        player.setShowFullAnimation(false)
        // Fullscreen is started on the layout's player view and passed this activity as the
        // context.
        player.fullscreenButton.setOnClickListener {
            findViewById<LewenPlayer>(R.id.player)
                .startWindowFullscreen(this, true, true)
        }

        // The Show callbacks make the top buttons visible and the Clear callbacks (and
        // hideAllWidget) hide them, so the back and TV buttons follow the player's own controls.
        player.mStateCallback = object : CommonVideoStateCallback() {
            override fun onManualSwitchSharpness(position: Int) {
                // Saved as a string under the same key that initPlayer reads, so the choice
                // carries over to the next course page.
                mSpUtil.saveSetting("setting.sharpness.position", "$position")
            }

            override fun hideAllWidget() {
                setTopBtnVisibleState(View.INVISIBLE)
            }

            override fun changeUiToPlayingShow() {
                setTopBtnVisibleState(View.VISIBLE)
            }

            override fun changeUiToPrepareingClear() {
                setTopBtnVisibleState(View.INVISIBLE)
            }

            override fun changeUiToPlayingClear() {
                setTopBtnVisibleState(View.INVISIBLE)
            }

            override fun changeUiToPlayingBufferingShow() {
                setTopBtnVisibleState(View.VISIBLE)
            }

            override fun changeUiToPlayingBufferingClear() {
                setTopBtnVisibleState(View.INVISIBLE)
            }

            override fun changeUiToPreparingShow() {
                setTopBtnVisibleState(View.VISIBLE)
            }

            override fun changeUiToCompleteShow() {
                setTopBtnVisibleState(View.VISIBLE)
            }

            override fun changeUiToCompleteClear() {
                setTopBtnVisibleState(View.INVISIBLE)
            }

            override fun changeUiToPauseShow() {
                setTopBtnVisibleState(View.VISIBLE)
            }

            override fun changeUiToPauseClear() {
                setTopBtnVisibleState(View.INVISIBLE)
            }

            // A tap on start while nothing is picked counts as a trial: the first node with
            // nodeType "M" and mfree "Y" becomes playPosition and is marked in the catalog. If no
            // node matches, playPosition stays -1.
            override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                super.onClickStartIcon(url, *objects)

                //点击了试听
                if (mGoodsDetail != null) {
                    if (mGoodsDetail?.playPosition == -1) {
                        mGoodsDetail?.contentTree?.let { list ->
                            for ((index, item) in list.withIndex()) {
                                if (item.nodeType == "M" && item.mfree == "Y") {
                                    mGoodsDetail?.playPosition = index
                                    (mFragments[1] as? CourseCatalogFragment)?.activityNotify(index)
                                    break
                                }
                            }
                        }
                    }
                }
            }

            // Does the same trial pick as onClickStartIcon, but for a tap on the thumbnail.
            override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                super.onClickStartThumb(url, *objects)

                //点击了试听
                if (mGoodsDetail != null) {
                    if (mGoodsDetail?.playPosition == -1) {
                        mGoodsDetail?.contentTree?.let { list ->
                            for ((index, item) in list.withIndex()) {
                                if (item.nodeType == "M" && item.mfree == "Y") {
                                    mGoodsDetail?.playPosition = index
                                    (mFragments[1] as? CourseCatalogFragment)?.activityNotify(index)
                                    break
                                }
                            }
                        }
                    }
                }
            }

            // When a material ends, the catalog fragment is told to move to the next one; without
            // a catalog tab nothing follows.
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                super.onAutoComplete(url, *objects)
                (mFragments[1] as? CourseCatalogFragment)?.activityNotifyNext()
            }

            // On pause the app bar goes back to collapsing, and a watch history record is sent if
            // a material is selected.
            override fun onMediaPause() {
                //恢复为折叠显示模式
                if (mUIMode != UI_MODE_COLLAPSED) {
                    mUIMode = UI_MODE_COLLAPSED
                    switchMode(mUIMode)
                }

                if (mGoodsDetail?.playPosition != -1) {
                    // The player position is in milliseconds and the server gets whole seconds as
                    // text: 125300 ms gives "125".
                    val curPosition = (player.currentPlayer.currentPositionWhenPlaying / 1000).toString()
                    // The id, pid and name all come from the node at playPosition, which the check
                    // above keeps from being -1.
                    val materialId = mGoodsDetail?.contentTree?.get(mGoodsDetail?.playPosition ?: 0)?.id ?: ""
                    val materialPid = mGoodsDetail?.contentTree?.get(mGoodsDetail?.playPosition ?: 0)?.pid ?: ""
                    val goodsId = mGoodsDetail?.goods?.goodsId ?: ""
                    val materialName = mGoodsDetail?.contentTree?.get(mGoodsDetail?.playPosition!!)?.text ?: ""
                    addHistory(curPosition, materialId, materialPid, goodsId, materialName)
                }
            }

            // While playing, the app bar is fixed, so scrolling the tabs cannot push the video out
            // of view.
            override fun onMediaPlaying() {
                if (mUIMode != UI_MODE_FIXED) {
                    mUIMode = UI_MODE_FIXED
                    switchMode(mUIMode)
                }
            }
        }
    }

    /**
     * Binds the loaded detail to the views. Click listeners are only set here, so the buttons,
     * back included, ignore taps until the detail has loaded.
     */
    private fun initViewStateByData(goodsDetail: GoodsDetail) {
        llShopCar.setOnClickListener(this@CourseDetail2Activity)
        llTry.setOnClickListener(this@CourseDetail2Activity)
        stvAddShopCar.setOnClickListener(this@CourseDetail2Activity)
        stvBuy.setOnClickListener(this@CourseDetail2Activity)
        ivBack.setOnClickListener(this@CourseDetail2Activity)
        ivSmallPlay.setOnClickListener(this@CourseDetail2Activity)
        ivTv.setOnClickListener(this@CourseDetail2Activity)

        // The badge starts from the app-wide cart count.
        setShopCarShowNum(AppApplication.shopCarNum)

        //根据商品类型，显示隐藏部分UI
        if (goodsDetail.goods.goodsFlag != "0" && goodsDetail.goods.goodsFlag != "3") {
            findViewById<LewenPlayer>(R.id.player).loadCoverImage(goodsDetail.goods.bannerUrl)
            // goodsFlag "2" hides the TV button and relabels the trial button.
            if (goodsDetail.goods.goodsFlag == "2") {
                ivTv.visibility = View.GONE
                tvTry.text = "试听"
            }
            //获取第一个免费课程的资料
            goodsDetail.contentTree?.let { list ->
                for ((index, item) in list.withIndex()) {
                    if (item.nodeType == "M" && item.mfree == "Y") {
                        // Loads the first free material in advance; the lambda object passed as
                        // the third argument runs only after the material has been stored on its
                        // node.
                        getMaterialInfo(
                            list[index], goodsDetail,
                            CourseDetail2ActivityInitViewStateByDataInlinedLetLambda(list, index, this, goodsDetail)
                        )
                        break
                    }
                }
            }
        } else {
            // squareUrl is preferred for the static cover, with bannerUrl as the fallback when it
            // is null.
            ivBookCover.visibility = View.VISIBLE
            if (goodsDetail.goods.squareUrl != null) GlideUtils.loadImageView(this, goodsDetail.goods.squareUrl, ivBookCover) //加载方图
            else GlideUtils.loadImageView(this, goodsDetail.goods.bannerUrl, ivBookCover) //发现为空，加载banner
            ivSmallPlay.visibility = View.GONE
            ivTv.visibility = View.GONE
        }

        //已购买时，按钮显示为已购买并隐藏加入购物车
        if (goodsDetail.isBuy && goodsDetail.goods.goodsFlag != "0") {
            stvBuy.text = "已购买"
            stvAddShopCar.visibility = View.GONE
        }

        //以下情况试听不可点
        if (goodsDetail.goods.goodsFlag == "0" || goodsDetail.goods.goodsFlag == "3" || goodsDetail.isBuy) {
            ivTry.imageAlpha = 127
            tvTry.setTextColor(Color.parseColor("#cccccc"))
            llTry.isEnabled = false
        }

        // The blurred backdrop follows the same rule as the static cover: squareUrl for goodsFlag
        // "0" or "3" when present, otherwise the banner.
        val urlToLoad = if ((goodsDetail.goods.goodsFlag == "0" || goodsDetail.goods.goodsFlag == "3") && goodsDetail.goods.squareUrl != null) {
            goodsDetail.goods.squareUrl
        } else {
            goodsDetail.goods.bannerUrl
        }
        Glide.with(this).load(urlToLoad).apply(RequestOptions.bitmapTransform(GlideBlurformation(this))).into(ivBlurCover)

        // The popup's cart action always uses this goods id, while its buy action gets the id from
        // the popup.
        mBuyNowPop = ImmediatelyBuyPopupWindow(this, R.layout.popup_immediately_buy, goodsDetail)
        mBuyNowPop?.listener = object : ImmediatelyBuyPopupWindow.OnClickPopWindowListener {
            override fun addGoodsToShopCar(amt: String) {
                addToShopCar(goodsDetail.goods.goodsId, amt)
            }

            override fun onImmediateBuy(goodsId: String, amt: String) {
                immediatelyBuy(goodsId, amt)
            }
        }
    }

    /**
     * Fades the top buttons in step with the app bar; it does nothing until the detail is loaded,
     * since the rules depend on goodsFlag.
     */
    private fun processTopBtnUI(percent: Double) {
        if (mGoodsDetail == null) return
        val range = 0.5f

        // Up to percent 0.5 the buttons' alpha is (0.5 - percent) * 2: 0 gives 1.0, 0.25 gives 0.5
        // and 0.5 gives 0.
        if (percent <= range) {
            // Only goodsFlag "1" and "2" fade the play and back buttons, and only "1" also fades
            // the TV button; other goods keep the back button fully shown.
            if (mGoodsDetail?.goods?.goodsFlag == "1" || mGoodsDetail?.goods?.goodsFlag == "2") {
                if (ivSmallPlay.visibility == View.INVISIBLE) ivSmallPlay.visibility = View.VISIBLE
                ivSmallPlay.alpha = (range - percent.toFloat()) * 2
                if (ivBack.visibility == View.INVISIBLE) ivBack.visibility = View.VISIBLE
                ivBack.alpha = (range - percent.toFloat()) * 2
                if (mGoodsDetail?.goods?.goodsFlag == "1") {
                    if (ivTv.visibility == View.INVISIBLE)
                        ivTv.visibility = View.VISIBLE
                    ivTv.alpha = (range - percent.toFloat()) * 2
                }
            } else {
                if (ivBack.visibility == View.INVISIBLE) ivBack.visibility = View.VISIBLE
                ivBack.alpha = 1f
            }
        } else {
            // Past the halfway point the play button is hidden with its alpha reset to 1, so it
            // shows at full alpha the next time it becomes visible.
            if (mGoodsDetail?.goods?.goodsFlag == "1" || mGoodsDetail?.goods?.goodsFlag == "2") {
                ivSmallPlay.alpha = 1f
                ivSmallPlay.visibility = View.INVISIBLE
                ivBack.alpha = 1f
                if (mGoodsDetail?.goods?.goodsFlag == "1") {
                    ivTv.alpha = 1f
                }
            } else {
                if (ivBack.visibility == View.INVISIBLE) ivBack.visibility = View.VISIBLE
                ivBack.alpha = 1f
            }
        }
    }

    /**
     *
     * 请求upnp查找附近的电视
     * 1.触发upnp时请求权限，没有的话请求，如果有权限，直接进入upnp模式
     * 2.进入upnp模式的回调为AppBarLayout固定模式
     */
    private fun requestPermission4UPNP() {

        // Casting needs a stream address, which comes from the player's url list; an empty list
        // means no material has been loaded into the player yet.
        if (player.mUrlList.isEmpty()) {
            showToast("数据加载失败，请点击目录中的课程重新加载数据")
            return
        }

        // The casting view is initialized only once; after that only its url is updated before it
        // enters casting mode.
        if (!upnpView.isInit) {
            // Both permissions must be granted (not denied) to start at once; otherwise the
            // request result is handled in onRequestPermissionsResult.
            if ((ContextCompat.checkSelfPermission(
                    application, Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_DENIED)
                && (ContextCompat.checkSelfPermission(
                    applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_DENIED)
            ) {
                findViewById<UpnpControlView>(R.id.upnpView).initUpnp(
                    findViewById<LewenPlayer>(R.id.player)
                        .mUrlList[0].masterAddress
                )
                // Registers this activity so onEnterUpnpMode and onExitUpnpMode can fix the app
                // bar and hand playback back.
                findViewById<UpnpControlView>(R.id.upnpView)
                    .setUpnpStateListener(this)
                findViewById<UpnpControlView>(R.id.upnpView).enterUpnpMode()
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), REQUEST_MUST_PERMISSION
                )
            }
        } else {
            findViewById<UpnpControlView>(R.id.upnpView).setUrl(
                findViewById<LewenPlayer>(R.id.player)
                    .mUrlList[0].masterAddress
            )
            findViewById<UpnpControlView>(R.id.upnpView).enterUpnpMode()
        }
    }

    /**
     * Sizes the app bar from the screen width: a 1080 px wide screen gives 1080 / 1.777 = 607 px,
     * plus ScreenUtils.dp2px(42).
     */
    private fun setAppBarLayoutHeight() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val designRatio = 1.777

        val realHeight = (dm.widthPixels / designRatio).toInt() + ScreenUtils.dp2px(this, 42f)
        appBar.layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realHeight)
    }

    /**
     * Creates a badge bound to the cart button showing count, placed at the top end with an offset
     * of 10.
     */
    private fun setShopCarShowNum(count: Int) {
        QBadgeView(this).setBadgeGravity(Gravity.END or Gravity.TOP)
            .setGravityOffset(10f, 0f, true)
            .setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.color_ff6666))
            .bindTarget(llShopCar)
            .setBadgeNumber(count)
    }

    /**
     * On API 21 and up the layout is drawn under a transparent status bar; setToolbarHeight then
     * adds room for it.
     */
    private fun setStatusTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Adds the system status bar height to the toolbar and moves the guideline down by the same
     * amount, so top content starts below the status bar.
     */
    private fun setToolbarHeight() {
        val resourceId = applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = applicationContext.resources.getDimensionPixelSize(resourceId)

        toolbar.layoutParams.height = toolbar.layoutParams.height + height
        guideLine.setGuidelineBegin(height)
    }

    /**
     * Ignored in fullscreen, so player callbacks cannot change the page's buttons behind the
     * fullscreen view.
     */
    private fun setTopBtnVisibleState(visibleState: Int) {
        if (player.isIfCurrentIsFullscreen) return
        ivBack.visibility = visibleState
        viewTopMask.visibility = visibleState
        // A TV button hidden with GONE for its goods type stays hidden.
        if (ivTv.visibility != View.GONE) ivTv.visibility = visibleState
    }

    /**
     * In collapsed mode the header scrolls and collapses with the content; in fixed mode SCROLL is
     * left out, so the app bar does not scroll away.
     */
    private fun switchMode(mode: Int) {
        if (mode == UI_MODE_COLLAPSED) {
            (findViewById<CollapsingToolbarLayout>(R.id.toolbarLayout).layoutParams as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        } else {
            (findViewById<CollapsingToolbarLayout>(R.id.toolbarLayout).layoutParams as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        }
        // New scroll flags only apply after the app bar is laid out again.
        findViewById<AppBarLayout>(R.id.appBar).requestLayout()
    }

    /**
     * Starts a trial through the catalog fragment; without a catalog tab nothing happens.
     */
    private fun tryNSee() {
        if (mGoodsDetail == null) {
            showToast("数据加载中...")
            return
        }
        (mFragments[1] as? CourseCatalogFragment)?.activityNotifyTryNSee()
    }

    override fun getLayoutId() = R.layout.activity_course_detail2

    /**
     * Creates the API client and the settings store that later setup steps use.
     */
    override fun initParams(bundle: Bundle?) {
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        mSpUtil = ShareUtil(this)
    }

    /**
     * Window and app bar sizing come before the scroll listener and player setup, all before any
     * data arrives.
     */
    override fun initView(bundle: Bundle?) {
        setStatusTransparent()
        setAppBarLayoutHeight()
        setToolbarHeight()
        addAppBarLayoutScrollListener()
        initPlayer()
    }

    override fun initViewParams() {
        // Everything up to and including the first underscore is dropped: "abc_123" gives "123"
        // and "a_b_c" gives "b_c"; an id without an underscore is used as given.
        var pureGoodsId = intent.getStringExtra(KEY_GOODS_ID)
        val splitIndex = pureGoodsId.indexOf("_")
        if (splitIndex != -1) pureGoodsId = pureGoodsId.substring(splitIndex + 1)
        getGoodsDetail(pureGoodsId)
    }

    override fun onBackPressed() {
        // If the player was in fullscreen, backFromWindowFull handles the press and the activity
        // stays open.
        player.orientationUtils?.backToProtVideo()
        if (GSYVideoManager.backFromWindowFull(this)) return
        // RESULT_OK is set on every exit through back, so the caller gets OK whether or not
        // anything changed.
        setResult(Activity.RESULT_OK)
        finish()
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v) {
            ivBack -> {
                onBackPressed()
            }
            // With nothing picked the tap starts a trial; otherwise a paused player resumes and
            // any other state replays.
            ivSmallPlay -> {
                if (mGoodsDetail != null) {
                    //点击了试听
                    if (mGoodsDetail?.playPosition == -1) {
                        tryNSee()
                    } else { //点击了播放
                        if (findViewById<LewenPlayer>(R.id.player).currentPlayer.currentState == GSYVideoView.CURRENT_STATE_PAUSE) {
                            findViewById<LewenPlayer>(R.id.player).resume()
                        } else {
                            findViewById<LewenPlayer>(R.id.player).replay()
                        }
                    }
                }
            }
            ivTv -> {
                requestPermission4UPNP()
            }
            llShopCar -> {
                if (LoginUtil.isLogin(this, true)) goToActivity(ShopCarActivity::class.java)
            }
            llTry -> {
                tryNSee()
            }
            // Adds a single unit directly; a user who is not logged in is sent to the login
            // screen.
            stvAddShopCar -> {
                if (LoginUtil.isLogin(this)) {
                    mGoodsDetail?.let {
                        addToShopCar(it.goods.goodsId, "1")
                    }
                } else goToActivity(LoginActivity::class.java)
            }
            // Opens the buy popup at the bottom only for a logged-in user, a loaded detail and
            // goods not yet bought.
            stvBuy -> {
                if (!LoginUtil.isLogin(this, true)) return
                if (mGoodsDetail != null) {
                    if (mGoodsDetail!!.isBuy) return //如果已经购买了，不弹除购买面板
                    if (mBuyNowPop != null) mBuyNowPop?.showAtLocation(stvBuy, Gravity.BOTTOM, 0, 0)
                }
            }
        }
    }

    /**
     * Releases the orientation listener, clears the player callbacks and releases all GSY players
     * so none keep running after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<LewenPlayer>(R.id.player).orientationUtils?.releaseListener()
        findViewById<LewenPlayer>(R.id.player).setVideoAllCallBack(null)
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * While casting, the app bar is fixed, the TV button is disabled and local playback is paused.
     */
    override fun onEnterUpnpMode() {
        switchMode(UI_MODE_FIXED)
        ivTv.isEnabled = false
        findViewById<LewenPlayer>(R.id.player).onVideoPause()
    }

    /**
     * When casting ends, the player is loaded again with the material at playPosition if it holds
     * another url list; a paused player starts or resumes, while a player in any other state is
     * only loaded.
     */
    override fun onExitUpnpMode() {
        ivTv.isEnabled = true
        if (findViewById<LewenPlayer>(R.id.player).currentPlayer.currentState == GSYVideoView.CURRENT_STATE_PAUSE) {
            if (findViewById<LewenPlayer>(R.id.player).mUrlList != mGoodsDetail?.contentTree?.get(mGoodsDetail?.playPosition!!)?.materialInfo?.urlList) {
                (findViewById<LewenPlayer>(R.id.player).currentPlayer as LewenPlayer).setUp(mGoodsDetail?.contentTree?.get(mGoodsDetail?.playPosition!!)?.materialInfo?.urlList, true, StringUtils.getNameWithoutEx(mGoodsDetail?.contentTree?.get(mGoodsDetail?.playPosition!!)?.materialInfo?.name) ?: "")
                findViewById<LewenPlayer>(R.id.player).currentPlayer.startPlayLogic()
            } else {
                findViewById<LewenPlayer>(R.id.player).resume()
            }
        } else {
            if (findViewById<LewenPlayer>(R.id.player).mUrlList != mGoodsDetail?.contentTree?.get(mGoodsDetail?.playPosition!!)?.materialInfo?.urlList) {
                (findViewById<LewenPlayer>(R.id.player).currentPlayer as LewenPlayer).setUp(mGoodsDetail?.contentTree?.get(mGoodsDetail?.playPosition!!)?.materialInfo?.urlList, true, StringUtils.getNameWithoutEx(mGoodsDetail?.contentTree?.get(mGoodsDetail?.playPosition!!)?.materialInfo?.name) ?: "")
            }
        }
    }

    /**
     * Handles a course picked in the catalog; picking the current one does nothing. The chosen
     * node's materialInfo must already be loaded, since its url list is read here.
     */
    override fun onFragmentCourseSelected(position: Int) {

        //假如选中了当前选中的课程，不做处理
        mGoodsDetail?.let { if (position == it.playPosition) return }

        //播放器在upnp播放中，更换新的源进行投屏播放
        if (upnpView.visibility == View.VISIBLE) upnpView.switchUrl(
            mGoodsDetail?.contentTree?.get(position)?.materialInfo?.urlList!![0].masterAddress
        )

        else { //在用本地播放
            // The source is only reset when the url list differs, then playback starts in both
            // cases.
            if (findViewById<LewenPlayer>(R.id.player).mUrlList != mGoodsDetail?.contentTree?.get(position)?.materialInfo?.urlList)
                (findViewById<LewenPlayer>(R.id.player).currentPlayer as LewenPlayer).setUp(
                    mGoodsDetail?.contentTree?.get(position)?.materialInfo?.urlList,
                    true,
                    StringUtils.getNameWithoutEx(mGoodsDetail?.contentTree?.get(position)?.materialInfo?.name) ?: ""
                )
            findViewById<LewenPlayer>(R.id.player).currentPlayer.startPlayLogic()
        }

        // playPosition is updated after the switch, so the watch history and casting both follow
        // the new material.
        mGoodsDetail?.playPosition = position

        //切换当前正在播放的标识
        (mFragments[1] as? CourseCatalogFragment)?.activityNotify(position)
    }

    /**
     * Local playback pauses and resumes with the activity.
     */
    override fun onPause() {
        super.onPause()
        findViewById<LewenPlayer>(R.id.player).onVideoPause()
    }

    /**
     * Only the first grant result is checked, which is the phone-state permission from the request
     * order in requestPermission4UPNP.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_MUST_PERMISSION -> if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById<UpnpControlView>(R.id.upnpView).initUpnp(
                    findViewById<LewenPlayer>(R.id.player)
                        .mUrlList[0].masterAddress
                )
                findViewById<UpnpControlView>(R.id.upnpView)
                    .setUpnpStateListener(this)
                findViewById<UpnpControlView>(R.id.upnpView).enterUpnpMode()
            }
            else -> super.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<LewenPlayer>(R.id.player).onVideoResume()
    }

    /**
     * The casting back, pause and play callbacks need no handling on this screen.
     */
    override fun onUpnpBackPress() {}

    override fun onUpnpPause() {}

    override fun onUpnpPlay() {}

    companion object {
        /**
         * Intent extra key for the goods id; initViewParams drops any prefix before the first
         * underscore.
         */
        const val KEY_GOODS_ID = "key.goods.id"
        /**
         * Request code shared by requestPermission4UPNP and onRequestPermissionsResult.
         */
        const val REQUEST_MUST_PERMISSION = 10

        const val UI_MODE_COLLAPSED = 0 //正常折叠显示模式
        const val UI_MODE_FIXED = 1 //固定展开模式
    }
}
