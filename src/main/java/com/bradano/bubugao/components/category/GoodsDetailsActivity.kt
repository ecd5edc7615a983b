/*
 * Shows one goods item. On start it loads the item's details by id and keeps the single response
 * in mGoodsDetails. It then either hands off to a course detail screen or fills the banner, price,
 * lecturer, comment, catalog, package and recommendation views from that response. The catalog
 * drives the embedded player: a cursor made of firstClassifyPostion and firstFreeMediaPos picks
 * the first playable child, and the cursor moves to the next playable child when each one
 * completes. Logged-in users also send a start-watch report to the server each time a media
 * starts. Buttons lead to the cart, a purchase popup (whose callbacks return through
 * onImmediateBuy and addGoodsToShopCar), the favourite toggle, sharing (fetch a code, then open
 * the share board) and scroll anchors for each section. Most methods dereference mGoodsDetails
 * with !!, so they depend on the details load having succeeded first.
 */
package com.bradano.bubugao.components.category

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import com.google.gson.Gson
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.MainActivity
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.ActivitysListsAdapter
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.CataLogListAdapter
import com.bradano.bubugao.adapter.GoodsCommentImageAdapter01
import com.bradano.bubugao.adapter.GoodsDetailsInfoAdapter
import com.bradano.bubugao.adapter.GoodsGroupAdapter
import com.bradano.bubugao.adapter.GuessYouLikeAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.Catalog
import com.bradano.bubugao.bean.Child
import com.bradano.bubugao.bean.DataGoodsDetails
import com.bradano.bubugao.bean.DataImmadiateBuy
import com.bradano.bubugao.bean.Detail
import com.bradano.bubugao.bean.GoodsDetail
import com.bradano.bubugao.bean.GoodsMessage
import com.bradano.bubugao.bean.GoodsNum
import com.bradano.bubugao.bean.GroupGoods
import com.bradano.bubugao.bean.Lecturer
import com.bradano.bubugao.bean.ReplyImage
import com.bradano.bubugao.bean.RowArticleDetail
import com.bradano.bubugao.components.course.BoughtGiftActivity
import com.bradano.bubugao.components.course.CourseDetailsActivity
import com.bradano.bubugao.components.home.ShopCarActivity
import com.bradano.bubugao.components.login.LoginActivity
import com.bradano.bubugao.components.mine.setting.ServiceCenterActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.javascriptinterface.ImageViewerJavascriptInterface
import com.bradano.bubugao.popupwindow.ImmediatelyBuyPopupWindow
import com.bradano.bubugao.utils.ActivityManager
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.CommonVideoStateCallback
import com.bradano.bubugao.views.GlideImageLoader
import com.bradano.bubugao.views.LewenVideoPlayer
import com.bradano.bubugao.views.WebViewUtil
import com.orhanobut.logger.Logger
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

import java.io.File
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_goods_detail.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.QBadgeView

import retrofit2.Call
import retrofit2.Response

/**
 * @Description:商品详情
 */
class GoodsDetailsActivity : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener, CataLogListAdapter.OnClickMediaListener, ImmediatelyBuyPopupWindow.OnClickPopWindowListener, LewenVideoPlayer.OnPlayerActionListener {


    /**
     * Created in initViewParams before any request is made; every network method in this screen
     * goes through it.
     */
    private lateinit var service: RetrofitService
    /**
     * Built on the first buy click from the loaded details and reused afterwards; a successful
     * purchase or cart add dismisses it.
     */
    private var immedateBuyPopupWindow: ImmediatelyBuyPopupWindow? = null
    /**
     * Reused buffer for immediateBuy; it is cleared on each call, so every purchase request
     * carries exactly one GoodsNum.
     */
    private val selectedItems = ArrayList<GoodsNum>()
    /**
     * Badge on the cart icon; bindData sets it from cartCount and the event bus subscriber updates
     * it later.
     */
    private lateinit var redPoint: QBadgeView
    /**
     * Mirrors the server's myCollect flag after bindData; onClick reads it to choose between
     * collecting and cancelling.
     */
    private var isCollectGoods: Boolean = false
    private lateinit var goodsCommentAdapter: GoodsCommentImageAdapter01
    private lateinit var detailAdapter: GoodsDetailsInfoAdapter
    /**
     * Backing list owned by detailAdapter; it holds either the first detail entry or all of them,
     * depending on isExpandAll.
     */
    private val audioDetailsDatas: MutableList<Detail> = ArrayList()
    private var isExpandAll: Boolean = false
    private val bannerUrl = ArrayList<String>()
    /**
     * Taken from the required "goods_id" extra, with everything up to and including the first
     * underscore removed.
     */
    private lateinit var goodsId: String
    private var courseId: String = ""
    /**
     * 2 when the selected media's catType is "V", otherwise 1; it is sent as the type argument of
     * startWatchMedia.
     */
    private var videoType: Int = 1
    private var catId: String = ""
    private var mediaId: String = ""
    private var name: String = ""
    /**
     * When the intent supplies a url, findFirstFreeMedia matches it exactly to choose the starting
     * media; after that it tracks the current media url.
     */
    private var medioUrl: String = ""
    /**
     * Percent-encoded form of the current url, as handed to the player by initVideo.
     */
    private var mediaPlayUrl: String = ""
    private lateinit var guessAdapter: GuessYouLikeAdapter
    private lateinit var mediaListsAdapter: ActivitysListsAdapter
    private lateinit var goodsGroupAdapter: GoodsGroupAdapter
    private lateinit var webViewUtil: WebViewUtil
    /**
     * Shared event object that addShopCar fills and posts on each successful cart add.
     */
    private val busEvent = BusEvent()

    /**
     * Index of the catalog that holds the current media; together with firstFreeMediaPos it forms
     * the cursor the three find methods write and findNextFreeMedia reads.
     */
    private var firstClassifyPostion: Int = 0
    /**
     * Index of the current media within the children of catalog firstClassifyPostion.
     */
    private var firstFreeMediaPos: Int = 0
    /**
     * Media that just finished; onMediaCompletion puts it back into firstFreeMedia when no next
     * media exists, so the player callbacks keep a target.
     */
    private var lastPlayFreeMedia: Child? = null
    /**
     * Catalog child currently loaded in the player; the player callbacks toggle its isPlayingMeda
     * flag so the catalog list can highlight it.
     */
    private var firstFreeMedia: Child? = null
    /**
     * Web view height captured by onFullScreen and written back when the configuration change
     * reports portrait orientation.
     */
    private var webViewHeight: Int = 0

    /**
     * 分享
     */
    private var fxCode: String = ""
    /**
     * Created lazily the first time share runs and reused for later shares; it shows and hides the
     * dialog and reports the share result.
     */
    private var umShareListener: UMShareListener? = null

    /**
     * Null until getGoodsDetails succeeds with data; click handlers check for null, while most
     * other methods assume it is set.
     */
    private var mGoodsDetails: DataGoodsDetails? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_detail
    }

    /**
     * The callbacks below return at once while firstFreeMedia is null, so player taps before
     * bindData found a media do nothing.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Opens the player in window fullscreen; onBackPressed leaves this mode through
        // GSYVideoManager.backFromWindowFull.
        videoPlayer.fullscreenButton.setOnClickListener { videoPlayer.startWindowFullscreen(this@GoodsDetailsActivity, true, true) }
        videoPlayer.setStateCallback(object : CommonVideoStateCallback() {
            override fun onClickStartIcon(url: String?, vararg objects: Any) {
                if (firstFreeMedia == null) return
                firstFreeMedia!!.isPlayingMeda = true
                mediaListsAdapter.notifyDataSetChanged()
                // Only a start or thumb tap by a logged-in user sends the start-watch report;
                // resume, stop and auto-complete just flip the highlight flag.
                if (LoginUtil.isLogin(this@GoodsDetailsActivity)) {
                    startWatchMedia("0", courseId, firstFreeMedia!!.catId.toString() + "", firstFreeMedia!!.mediaId, firstFreeMedia!!.catName, firstFreeMedia!!.mediaUrl, videoType.toString() + "")
                }
            }

            override fun onClickStartThumb(url: String?, vararg objects: Any) {
                if (firstFreeMedia == null) return
                firstFreeMedia!!.isPlayingMeda = true
                mediaListsAdapter.notifyDataSetChanged()
                if (LoginUtil.isLogin(this@GoodsDetailsActivity)) {
                    startWatchMedia("0", courseId, firstFreeMedia!!.catId.toString() + "", firstFreeMedia!!.mediaId, firstFreeMedia!!.catName, firstFreeMedia!!.mediaUrl, videoType.toString())
                }
            }

            override fun onClickResume(url: String?, vararg objects: Any) {
                if (firstFreeMedia == null) return
                firstFreeMedia!!.isPlayingMeda = true
                mediaListsAdapter.notifyDataSetChanged()
            }

            // Stopping clears the flag so the catalog list no longer shows this media as playing.
            override fun onClickStop(url: String?, vararg objects: Any) {
                if (firstFreeMedia == null) return
                firstFreeMedia!!.isPlayingMeda = false
                mediaListsAdapter.notifyDataSetChanged()
            }

            override fun onAutoComplete(url: String?, vararg objects: Any) {
                if (firstFreeMedia == null) return
                firstFreeMedia!!.isPlayingMeda = true
                mediaListsAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // Registration lets onEventMainThread receive badge updates; onDestroy unregisters it.
        EventBusManager.getInstance().register(this)
    }

    /**
     * Reads the intent, creates the service and web view helper, wires the click listeners and
     * then starts the details load last, so every listener is in place before data arrives.
     */
    override fun initViewParams() {
        redPoint = QBadgeView(this)
        // The "goods_id" extra is required; without it the !! throws.
        goodsId = intent.getStringExtra("goods_id")!!
        // Optional extra under the key "mdeio_url" (spelled as in the code); findFirstFreeMedia
        // uses it to preselect which media to load.
        if (intent.getStringExtra("mdeio_url") != null) {
            medioUrl = intent.getStringExtra("mdeio_url")!!
        }
        //去掉第一个下划线及其前面的前缀
        val index = goodsId.indexOf("_")
        if (index != -1) {
            goodsId = goodsId.substring(index + 1)
        }
        service = RetrofitUtils.getInstance()!!.create<RetrofitService>(RetrofitService::class.java)
        webViewUtil = WebViewUtil(this, webView)
        webViewUtil.setWebView()
        iv_back_icon.setOnClickListener(this)
        tv_immedate_buy.setOnClickListener(this)
        iv_shop_icon.setOnClickListener(this)
        tv_add_shop_car.setOnClickListener(this)
        returnHome.setOnClickListener(this)
        linearCollect.setOnClickListener(this)
        iv_share_icon.setOnClickListener(this)
        linear_service_container.setOnClickListener(this)
        linear_expand_all.setOnClickListener(this)
        tv_all_comment.setOnClickListener(this)
        linear_goods.setOnClickListener(this)
        linear_goods_details.setOnClickListener(this)
        linear_goods_list.setOnClickListener(this)
        linear_goods_comments.setOnClickListener(this)
        rg_detail_list_container.setOnCheckedChangeListener(this)
        ivGift.setOnClickListener(this)
        getGoodsDetails()
    }

    /**
     * 立即购买
     */
    private fun immediateBuy(seq: String, goodsId: String, amt: String) {
        selectedItems.clear()
        selectedItems.add(GoodsNum(seq, goodsId, amt))
        val message = GoodsMessage("0", "App", selectedItems)
        val gjson = Gson()
        val postBody = gjson.toJson(message)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody)
        // Paired with onDialogEnd in completion, which runs on both the success and the failure
        // path.
        onDialogStart()
        service.immediateBuy(requestBody).enqueue(object : ServerCallback<DataImmadiateBuy>(this) {
            override fun success(call: Call<BaseBean<DataImmadiateBuy>>, response: Response<BaseBean<DataImmadiateBuy>>) {
                val bundle = Bundle()
                // body()!! throws if the server returns no body, even though the callback reports
                // success.
                bundle.putParcelable("parcelable_datas", response.body()!!.data)
                goToActivity(EditBookOrderActivity::class.java, bundle)
                if (immedateBuyPopupWindow != null) {
                    immedateBuyPopupWindow!!.dismiss()
                }
            }

            override fun fail(call: Call<BaseBean<DataImmadiateBuy>>, t: Throwable) {
                ToastUtil.showToast(this@GoodsDetailsActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun getGoodsDetails() {
        onDialogStart()
        // Needs a user id (the !! throws without one). On success with non-null data, the flags
        // decide between a redirect and binding the data.
        service.getGoodsDetails(AppApplication.getUserId()!!, goodsId, "1", "10").enqueue(object : ServerCallback<DataGoodsDetails>(this) {
            override fun success(call: Call<BaseBean<DataGoodsDetails>>, response: Response<BaseBean<DataGoodsDetails>>) {
                mGoodsDetails = response.body()!!.data
                if (mGoodsDetails != null) {
                    // Items with groupFlag "N", a goodsFlag other than "0" and validCourse "Y" go
                    // to the course screen, and bindData is skipped.
                    if (mGoodsDetails!!.groupFlag == "N" && mGoodsDetails!!.goodsFlag != "0" && mGoodsDetails!!.validCourse == "Y") {
                        jumpToCourseDetail()
                        return
                    }
                    // A response whose data is null leaves the screen unbound and mGoodsDetails
                    // null, so the guarded click handlers ignore taps.
                    bindData()
                }
            }

            override fun fail(call: Call<BaseBean<DataGoodsDetails>>, t: Throwable) {
                ToastUtil.showToast(this@GoodsDetailsActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * 非电子书、非套餐且已有有效课程时跳转到课程详情
     */
    private fun jumpToCourseDetail() {
        // Passes the booking, goods and course ids and the first image url to
        // CourseDetailsActivity; an empty string is sent when there are no images.
        val intent = Intent()
        intent.setClass(this, CourseDetailsActivity::class.java)
        intent.putExtra("bookingId", mGoodsDetails!!.validBookingId)
        intent.putExtra("goods_id", mGoodsDetails!!.goodsId)
        intent.putExtra("courseId", mGoodsDetails!!.validCourseId)
        intent.putExtra("imgUrl", mGoodsDetails!!.imgUrl?.firstOrNull()?.url ?: "")
        startActivity(intent)
        // Posts to the main thread so this screen finishes 500 ms after the course screen has been
        // started.
        Handler().postDelayed({ finish() }, 500)
    }

    /**
     * initList runs first because it creates mediaListsAdapter and detailAdapter, which the later
     * steps and the player callbacks notify.
     */
    private fun bindData() {
        initList()
        // Starts the cart badge from the server's cartCount; addShopCar later increments that
        // field locally.
        redPoint.setBadgeGravity(Gravity.END or Gravity.TOP).bindTarget(iv_shop_icon).setBadgeNumber(mGoodsDetails!!.cartCount)
        if (TextUtils.equals("Y", mGoodsDetails!!.myCollect)) {
            iv_collect.setImageResource(R.mipmap.ic_collected_icon)
            isCollectGoods = true
        } else {
            iv_collect.setImageResource(R.mipmap.ic_collect_icon)
            isCollectGoods = false
        }
        //>1展开全部
        linear_expand_all.setVisibility(if (mGoodsDetails!!.detail.size > 1) View.VISIBLE else View.GONE)
        bannerUrl.clear()
        // Collects every image url for the banner; if the list is null or empty the banner
        // receives an empty list.
        if (mGoodsDetails!!.imgUrl != null && mGoodsDetails!!.imgUrl!!.isNotEmpty()) {
            for (data in mGoodsDetails!!.imgUrl!!) {
                bannerUrl.add(data.url)
            }
        }
        initBannerList(bannerUrl)
        initTeacherInfo(mGoodsDetails!!.lecturer)
        // goodsFlag picks the title icon and count text: "0" also hides the gift icon, "2"
        // switches the player to sound mode, and any other value leaves the title and count text
        // unset.
        when (mGoodsDetails!!.goodsFlag) {
            "0" -> {
                ivGift.visibility = View.GONE
                CommonUtils.setImageText(this, tvVideoTitle, mGoodsDetails!!.goodsName, R.mipmap.ic_cotegory_list_title_sign_icon, 0, 0, 12, 13)
                tv_tips_study.text = String.format(resources.getString(R.string.buy_count_text), mGoodsDetails!!.purchaseTtl)
            }
            "1" -> {
                CommonUtils.setImageText(this, tvVideoTitle, mGoodsDetails!!.goodsName, R.mipmap.ic_video_title_icon2, 0, 0, 21, 13)
                tv_tips_study.text = String.format(resources.getString(R.string.learn_count_text), mGoodsDetails!!.purchaseTtl)
            }
            "2" -> {
                videoPlayer.setIsSoundMode(true)
                CommonUtils.setImageText(this, tvVideoTitle, "\t" + mGoodsDetails!!.goodsName, R.mipmap.ic_voice_title_icon, 0, 0, 12, 13)
                tv_tips_study.text = String.format(resources.getString(R.string.listener_count_text), mGoodsDetails!!.purchaseTtl)
            }
        }
        tv_discount_price.text = String.format(resources.getString(R.string.price_text), mGoodsDetails!!.price)
        tv_original_price.text = String.format(resources.getString(R.string.price_text), mGoodsDetails!!.priceOrg)
        tv_original_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tv_comment_num.text = String.format(resources.getString(R.string.txt_comment_num), mGoodsDetails!!.repliedAll)
        // Loads the processed description as HTML with no base URL; the JavaScript interface bound
        // next hooks image taps in this web view.
        webView.loadDataWithBaseURL(null, CommonUtils.getNewContent(mGoodsDetails!!.goodsDesc), "text/html", "utf-8", null)
        val imageViewerJavascriptInterface = ImageViewerJavascriptInterface(this)
        imageViewerJavascriptInterface.bindWebView(webView)

        // Only the first discussInfo entry is shown; its image list is cast to MutableList for the
        // adapter and laid out three per row.
        if (null != mGoodsDetails!!.discussInfo && mGoodsDetails!!.discussInfo!!.isNotEmpty()) {
            //展示评论
            val replyImages = mGoodsDetails!!.discussInfo!![0].imgInfo as MutableList<ReplyImage>
            goodsCommentAdapter = GoodsCommentImageAdapter01(this, R.layout.item_comment_image, replyImages)
            listCommentImages.layoutManager = GridLayoutManager(this, 3)
            listCommentImages.adapter = goodsCommentAdapter
            constraint_comment.visibility = View.VISIBLE
            tv_no_comment.visibility = View.GONE
            tv_username.text = mGoodsDetails!!.discussInfo!![0].author
            tv_comment_time.text = mGoodsDetails!!.discussInfo!![0].dt
            // The star bar only displays the score, so touch input is turned off.
            starBar.setTouch(false)
            starBar.setStarMark(mGoodsDetails!!.discussInfo!![0].score.toFloat())
            tv_comment_content.text = mGoodsDetails!!.discussInfo!![0].content
            val url = mGoodsDetails!!.discussInfo!![0].authorImgUrl
            GlideUtils.loadImageView(this, url, riv_comment_header_image)
        } else {
            constraint_comment.visibility = View.GONE
            tv_no_comment.visibility = View.VISIBLE
        }
        // Copies the chosen media's ids, name and url into the player fields and loads it without
        // autoplay. For example, catType "V" sets videoType to 2.
        firstFreeMedia = findFirstFreeMedia(mGoodsDetails!!.catalog)
        if (firstFreeMedia != null) {
            videoType = if (firstFreeMedia!!.catType.equals("V")) 2 else 1
            courseId = firstFreeMedia!!.courseId
            catId = firstFreeMedia!!.catId.toString() + ""
            mediaId = firstFreeMedia!!.mediaId
            name = firstFreeMedia!!.catName
            medioUrl = firstFreeMedia!!.mediaUrl
            // The prompt shown before playback includes the media's fileSize.
            videoPlayer.setDialogText("播放将消耗" + firstFreeMedia!!.fileSize + "流量")
            initVideo(name, medioUrl, false)
            // Registers this screen for onMediaCompletion, onFullScreen and onPlayingStart, but
            // only when a playable media was found.
            videoPlayer.setListener(this)
        }
        // The not_data view is shown only when activeStatus is exactly "N".
        not_data.visibility = if (mGoodsDetails!!.activeStatus != "N") View.GONE else View.VISIBLE

        // For goodsFlag "0" the list and comment tabs are relabelled, matching the different
        // scroll targets that onClick uses for those tabs.
        if (mGoodsDetails!!.goodsFlag == "0") {
            tv_goods_list.text = "评价"
            tv_goods_comments_title.text = "推荐"
        } else {
            tv_goods_list.text = "目录"
            tv_goods_comments_title.text = "评论"
        }
    }

    /**
     * When the requested orientation is portrait, puts back the web view height that onFullScreen
     * saved before going fullscreen.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { //竖屏
            val layoutParams = webView.layoutParams
            layoutParams.height = webViewHeight
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initList() {
        // The catalog adapter is created only for items whose goodsFlag is not "0" and groupFlag
        // is not "Y"; onSelectMedia and onMediaCompletion notify it.
        if (mGoodsDetails!!.goodsFlag != "0" && mGoodsDetails!!.groupFlag != "Y") {
            mediaListsAdapter = ActivitysListsAdapter(this, R.layout.item_course_catalog_list, mGoodsDetails!!.catalog as MutableList<Catalog>, this)
            listCataLog.layoutManager = LinearLayoutManager(listCataLog.context)
            listCataLog.adapter = mediaListsAdapter
            // With nested scrolling off, the enclosing scroll view handles the scrolling and the
            // list does not scroll on its own.
            listCataLog.isNestedScrollingEnabled = false
            listCataLog.isFocusableInTouchMode = false
            listCataLog.requestFocus()
        }

        // Package items show the package container and hide the four standard price views;
        // groupGoods must be non-null here, or the !! throws.
        if (mGoodsDetails!!.groupFlag == "Y") {
            rl_group_container.visibility = View.VISIBLE
            showOrHideGroup(View.GONE)
            tv_group_original_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tv_group_original_price.text = "¥ " + mGoodsDetails!!.priceOrg
            tv_group_price.text = "¥ " + mGoodsDetails!!.price
            // Both labels show the package size; for example, 3 package items produce a count of 3
            // in each.
            tv_group.text = "套餐包含课程（" + mGoodsDetails!!.groupGoods!!.size + "种）"
            tv_group_total.text = "共" + mGoodsDetails!!.groupGoods!!.size + "种课程 套餐价："
            goodsGroupAdapter = GoodsGroupAdapter(this, R.layout.item_goods_group, mGoodsDetails!!.groupGoods as MutableList<GroupGoods>)
            goodsGroupAdapter.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    if (mGoodsDetails == null) return
                    // Opens a new instance of this screen for the tapped package item's id, which
                    // is then loaded independently.
                    val intent = Intent(this@GoodsDetailsActivity, GoodsDetailsActivity::class.java)
                    intent.putExtra("goods_id", mGoodsDetails!!.groupGoods!![position].id)
                    startActivity(intent)
                }

                override fun onItemChildClick(childView: View, position: Int) {

                }
            })
            listGroup.layoutManager = LinearLayoutManager(listGroup.context)
            listGroup.adapter = goodsGroupAdapter
            listGroup.isNestedScrollingEnabled = false
            listGroup.isFocusableInTouchMode = false
        } else {
            rl_group_container.visibility = View.GONE
            showOrHideGroup(View.VISIBLE)
        }

        // guessUlike must be non-null for every item, or the !! throws; the list scrolls
        // horizontally and a tap opens this screen for the row's goodsId.
        guessAdapter = GuessYouLikeAdapter(this, R.layout.item_guess_you_like, mGoodsDetails!!.guessUlike!!.rows as MutableList<RowArticleDetail>)
        guessAdapter.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                if (mGoodsDetails == null) return
                val intent = Intent(this@GoodsDetailsActivity, GoodsDetailsActivity::class.java)
                intent.putExtra("goods_id", mGoodsDetails!!.guessUlike!!.rows[position].goodsId)
                startActivity(intent)
            }

            override fun onItemChildClick(childView: View, position: Int) {

            }
        })
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        listGuess.layoutManager = layoutManager
        listGuess.adapter = guessAdapter
        listGuess.isNestedScrollingEnabled = false
        listGuess.isFocusableInTouchMode = false
        listGuess.requestFocus()

        // Inflates one tag view per label and appends it to flTags.
        if (mGoodsDetails!!.labelList != null) {
            for (labelGoodsDetails in mGoodsDetails!!.labelList!!) {
                //每条添加label
                val customView = LayoutInflater.from(this).inflate(R.layout.item_activitys_sign, flTags, false)
                val labelName = customView.findViewById<TextView>(R.id.tv_tab)
                labelName.text = labelGoodsDetails.labelName
                flTags.addView(customView)
            }
        }

        // Starts collapsed: subList(0, 1) selects the first detail, and addAll copies it into the
        // adapter's own list.
        if (mGoodsDetails!!.detail.isNotEmpty()) {
            audioDetailsDatas.addAll(mGoodsDetails!!.detail.subList(0, 1))
        }

        detailAdapter = GoodsDetailsInfoAdapter(this, R.layout.item_audio_detail, audioDetailsDatas)
        listDetail.layoutManager = LinearLayoutManager(this)
        listDetail.adapter = detailAdapter
        listDetail.isNestedScrollingEnabled = false
        listDetail.isFocusableInTouchMode = false
        listDetail.requestFocus()
        if (mGoodsDetails!!.detail.size > 1) {
            linear_expand_all.setVisibility(View.VISIBLE)
        } else {
            linear_expand_all.setVisibility(View.GONE)
        }
    }

    /**
     * The group branch passes GONE and the non-group branch passes VISIBLE, so the standard prices
     * never show alongside package pricing.
     */
    private fun showOrHideGroup(visibility: Int) {
        tv_discount_title.setVisibility(visibility)
        tv_discount_price.setVisibility(visibility)
        tv_original_price_title.setVisibility(visibility)
        tv_original_price.setVisibility(visibility)
    }

    /**
     * Scans catalogs in order. With a preset medioUrl it returns only an exact url match;
     * otherwise it returns the first child with a non-empty url. Both indices of the cursor are
     * updated as it goes. Example: catalogs [A(no children), B(x url "", y url "u")] with no
     * preset return y, and the cursor becomes (1, 1).
     */
    private fun findFirstFreeMedia(catalogList: List<Catalog>?): Child? {
        if (catalogList == null) return null
        val size = catalogList.size
        var i = 0
        while (i < size) {
            if (catalogList[i].child != null) {
                // Written for every catalog that has children, so after a miss this holds the
                // index of the last such catalog.
                firstClassifyPostion = i
                val childCount = catalogList[i].child!!.size
                var j = 0
                while (j < childCount) {
                    // A preset url that matches nothing makes the method return null; it does not
                    // fall back to the first playable media.
                    if (!TextUtils.isEmpty(medioUrl)) {
                        if (TextUtils.equals(medioUrl, catalogList[i].child!![j].mediaUrl)) {
                            firstFreeMediaPos = j
                            return catalogList[i].child!![j]
                        }
                    } else {
                        if (!TextUtils.isEmpty(catalogList[i].child!![j].mediaUrl)) {
                            firstFreeMediaPos = j
                            return catalogList[i].child!![j]
                        }
                    }
                    j++
                }
            }
            i++
        }
        return null
    }

    /**
     * 查找当前正播放媒体
     */
    private fun findCurrentPlayingMedia(catalogList: List<Catalog>?): Child? {
        if (catalogList == null) return null
        val size = catalogList.size
        for (i in 0 until size) {
            if (catalogList[i].child != null) {
                firstClassifyPostion = i
                val childCount = catalogList[i].child!!.size
                for (j in 0 until childCount) {
                    if (catalogList[i].child!![j].isPlayingMeda) {
                        firstFreeMediaPos = j
                        return catalogList[i].child!![j]
                    }
                }
            }
        }
        return null
    }

    /**
     * Moves the cursor forward. It first looks in catalog firstClassifyPostion for a playable
     * child after firstFreeMediaPos, then at the first playable child of a later catalog. Example:
     * cursor (0, 1) with children [a, b, c(url)] returns c at (0, 2); if c had no url and catalog
     * 1 starts with d(url), it returns d at (1, 0). At the end it returns null and leaves the
     * cursor unchanged.
     */
    private fun findNextFreeMedia(catalogList: List<Catalog>?): Child? {
        if (catalogList == null) return null
        val size = catalogList.size
        for (i in 0 until size) {
            if (i == firstClassifyPostion) {
                if (catalogList[i].child != null) {
                    val childCount = catalogList[i].child!!.size
                    var j = 0
                    while (j < childCount) {
                        if (!TextUtils.isEmpty(catalogList[i].child!![j].mediaUrl)) {
                            if (j > firstFreeMediaPos) {
                                firstFreeMediaPos = j
                                firstClassifyPostion = i
                                return catalogList[i].child!![j]
                            }
                        }
                        j++
                    }
                }
            } else if (i > firstClassifyPostion) {
                if (catalogList[i].child != null) {
                    val childCount = catalogList[i].child!!.size
                    var j = 0
                    while (j < childCount) {
                        if (!TextUtils.isEmpty(catalogList[i].child!![j].mediaUrl)) {
                            firstFreeMediaPos = j
                            firstClassifyPostion = i
                            return catalogList[i].child!![j]
                        }
                        j++
                    }
                }
            }
        }
        return null
    }

    /**
     * Uses the first goods image as the cover. Uri.encode leaves the listed characters as they
     * are, so the scheme, slashes, existing %-escapes and query separators survive, while spaces
     * and non-ASCII characters are percent-encoded.
     */
    private fun initVideo(videoName: String, url: String, playVideo: Boolean) {
        if (mGoodsDetails!!.imgUrl != null && mGoodsDetails!!.imgUrl!!.isNotEmpty()) {
            videoPlayer.loadCoverImage(mGoodsDetails!!.imgUrl!![0].url, R.mipmap.example_course)
        }
        mediaPlayUrl = Uri.encode(url, ":/-![].,%?&=")
        videoPlayer.setUp(mediaPlayUrl, true, videoName)
        if (playVideo) {
            // Playback starts only when asked, as for catalog picks and auto-advance; the initial
            // load in bindData only prepares the player.
            videoPlayer.getCurrentPlayer().startPlayLogic()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initBannerList(urls: List<String>) {
        banner.setImages(urls).setImageLoader(GlideImageLoader()).start()
        tv_number.visibility = if (urls.size > 1) View.VISIBLE else View.GONE
        tv_number.text = "1/" + urls.size
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // A position above urls.size resets the label to the first page; otherwise the raw
                // position is shown. With 3 urls, position 2 shows "2/3" and position 4 shows
                // "1/3".
                if (position > urls.size) {
                    tv_number.text = "1/" + urls.size
                } else {
                    tv_number.text = position.toString() + "/" + urls.size
                }
            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    /**
     * Items with goodsFlag "0" or package items show the image banner and hide the teacher, tab
     * and video sections. Other items show the video; the teacher block stays only when a lecturer
     * is present.
     */
    private fun initTeacherInfo(data: Lecturer?) {
        if (mGoodsDetails!!.goodsFlag == "0" || mGoodsDetails!!.groupFlag == "Y") {//电子书或者套餐包
            linear_teacher_container.visibility = View.GONE
            rg_detail_list_container.visibility = View.GONE
            bannerContainer.visibility = View.VISIBLE
            video_container.visibility = View.GONE
        } else {
            linear_teacher_container.visibility = View.VISIBLE
            rg_detail_list_container.visibility = View.VISIBLE
            bannerContainer.visibility = View.GONE
            video_container.visibility = View.VISIBLE
            if (data != null) {
                linear_teacher_container.visibility = View.VISIBLE
                val imgUrl = data.leImgUrl
                GlideUtils.loadImageView(this, imgUrl, riv_header_image)
                tv_teacher_name.text = data.leName
                // The slogan is parsed as HTML; from API 24 the compact mode flag is used, and
                // older versions use the single-argument overload.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    tv_teach_content.text = Html.fromHtml(data.leSlogan, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    tv_teach_content.text = Html.fromHtml(data.leSlogan)
                }
            } else {
                linear_teacher_container.visibility = View.GONE
            }
        }
    }

    /**
     * On success it closes the popup, adds one to the local cartCount, broadcasts the new count
     * and binds a fresh badge to the cart icon.
     */
    private fun addShopCar(goodsNum: String) {
        onDialogStart()
        service.addToCart("0", goodsId, "APP", goodsNum).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                if (immedateBuyPopupWindow != null) {
                    immedateBuyPopupWindow!!.dismiss()
                }
                ToastUtil.showToast(this@GoodsDetailsActivity, "加入购物车成功")
                mGoodsDetails!!.cartCount += 1
                // This target differs from the one onEventMainThread handles, so the broadcast is
                // meant for other screens and the badge here is set directly below.
                busEvent.mTarget = "update_shop_car_num"
                busEvent.num = mGoodsDetails!!.cartCount
                busEvent.equal = true
                EventBusManager.getInstance().post(busEvent)
                QBadgeView(this@GoodsDetailsActivity).setBadgeGravity(Gravity.END or Gravity.TOP).bindTarget(iv_shop_icon).setBadgeNumber(mGoodsDetails!!.cartCount)
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@GoodsDetailsActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * On success switches the icon and isCollectGoods so the next tap on the favourite button
     * cancels instead.
     */
    private fun collectGoods() {
        onDialogStart()
        service.collectGoods(goodsId, AppApplication.getUserId()!!).enqueue(object : ServerCallback<String>(this@GoodsDetailsActivity) {
            override fun success(call: Call<BaseBean<String>>, response: Response<BaseBean<String>>) {
                ToastUtil.showToast(this@GoodsDetailsActivity, "收藏成功")
                iv_collect!!.setImageResource(R.mipmap.ic_collected_icon)
                isCollectGoods = true
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<String>>, t: Throwable) {
                ToastUtil.showToast(this@GoodsDetailsActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun cancelCollectGoods() {
        onDialogStart()
        // The server is told to cancel the favourite with the fixed first argument "1" and this
        // goods id; success resets the icon and the flag.
        service.cancelCollect("1", goodsId).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(this@GoodsDetailsActivity, "取消收藏成功")
                iv_collect!!.setImageResource(R.mipmap.ic_collect_icon)
                isCollectGoods = false
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@GoodsDetailsActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * Skipped when a downloaded copy exists locally. Failures are ignored and no dialog is shown,
     * because this report runs alongside playback.
     */
    private fun startWatchMedia(bookingId: String, courseId: String, catId: String, mediaId: String, name: String, medioUrl: String, type: String) {
        if (checkLocalPathExist(medioUrl)) return
        service.startWatchMedia(bookingId, goodsId, courseId, catId, mediaId, name, medioUrl, type).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                Logger.i("开始播放视频")
            }

            override fun completion() {

            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {

            }
        })
    }

    override fun onBackPressed() {
        // Returns the player to portrait first. If the player was in window fullscreen,
        // backFromWindowFull exits that mode and the screen stays open.
        if (videoPlayer.orientationUtils != null) {
            videoPlayer.orientationUtils.backToProtVideo()
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        // Every normal exit, here and through the back icon, reports RESULT_OK to the caller.
        this.setResult(Activity.RESULT_OK)
        finish()
        super.onBackPressed()
    }

    /**
     * Requires a current media. It clears that media's highlight, then advances the cursor; if a
     * next media exists it sends the report, autoplays the media and highlights it. The report
     * reuses the current courseId and videoType fields.
     */
    override fun onMediaCompletion() {
        firstFreeMedia!!.isPlayingMeda = false
        mediaListsAdapter.notifyDataSetChanged()
        lastPlayFreeMedia = firstFreeMedia
        firstFreeMedia = findNextFreeMedia(mGoodsDetails!!.catalog)
        if (firstFreeMedia != null) {
            startWatchMedia("0", courseId, firstFreeMedia!!.catId.toString() + "", firstFreeMedia!!.mediaId, firstFreeMedia!!.catName, firstFreeMedia!!.mediaUrl, videoType.toString() + "")
            initVideo(firstFreeMedia!!.catName, firstFreeMedia!!.mediaUrl, true)
            firstFreeMedia!!.isPlayingMeda = true
            mediaListsAdapter.notifyDataSetChanged()
        } else {
            // At the end of the catalog the finished media stays current, so the player callbacks
            // still have a child to flag.
            firstFreeMedia = lastPlayFreeMedia
        }
    }

    override fun onFullScreen() {
        // Records the height before the player goes fullscreen, for onConfigurationChanged to put
        // back.
        webViewHeight = webView.height
    }

    override fun onPlayingStart() {
        if (mGoodsDetails!!.goodsFlag == "2") {

        }
    }

    /**
     * Only rbDetails shows the web view; any other checked button shows the catalog list.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkId: Int) {
        if (checkId == R.id.rbDetails) {
            webView.visibility = View.VISIBLE
            linearList.visibility = View.GONE
        } else {
            webView.visibility = View.GONE
            linearList.visibility = View.VISIBLE
        }
    }

    /**
     * Dispatches by comparing the view with each synthetic view. Cart, purchase, favourite and
     * share send logged-out users to LoginActivity instead.
     */
    override fun onClick(v: View?) {
        if (v == iv_back_icon) {
            this@GoodsDetailsActivity.setResult(Activity.RESULT_OK)
            finish()
        } else if (v == tv_add_shop_car) {
            if (mGoodsDetails == null) return
            if (LoginUtil.isLogin(this)) {
                addShopCar("1")
            } else {
                goToActivity(LoginActivity::class.java)
            }
        } else if (v == tv_immedate_buy) {
            if (mGoodsDetails == null) return
            if (LoginUtil.isLogin(this)) {
                if (immedateBuyPopupWindow == null) {
                    // Maps the loaded details into a GoodsDetail for the popup; the image is the
                    // first imgUrl entry, or goodsImgUrl when there is none.
                    immedateBuyPopupWindow = ImmediatelyBuyPopupWindow(this, R.layout.popup_immedate_buy, mGoodsDetails!!.run {
                        GoodsDetail(GoodsDetail.Goods(goodsId, null, goodsName, goodsFlag, groupFlag, "", goodsDesc, null, imgUrl?.firstOrNull()?.url ?: goodsImgUrl,
                                priceOrg, price.toString(), null, null, null), null, myCollect == "Y", myPurchase == "Y", null, 0)
                    })
                    immedateBuyPopupWindow!!.listener = this
                }
                immedateBuyPopupWindow!!.showAtLocation(tv_immedate_buy, Gravity.BOTTOM, 0, 0)
            } else {
                goToActivity(LoginActivity::class.java)
            }
        } else if (v == iv_shop_icon) {
            if (LoginUtil.isLogin(this)) {
                goToActivity(ShopCarActivity::class.java)
            } else {
                goToActivity(LoginActivity::class.java)
            }
        } else if (v == returnHome) {
            // Asks the main screen to select rb_main, brings MainActivity to the top and closes
            // this screen.
            val busEvent = BusEvent()
            busEvent.mTarget = "show_home_page"
            busEvent.position = R.id.rb_main
            EventBusManager.getInstance().post(busEvent)
            ActivityManager.getInstances().pushActivityTop(MainActivity::class.java)
            finish()
        } else if (v == linearCollect) {
            if (mGoodsDetails == null) return
            if (LoginUtil.isLogin(this)) {
                if (isCollectGoods) {
                    cancelCollectGoods()
                } else {
                    collectGoods()
                }
            } else {
                goToActivity(LoginActivity::class.java)
            }
        } else if (v == linear_service_container) {
            goToActivity(ServiceCenterActivity::class.java)
        } else if (v == iv_share_icon) {
            // Sharing needs isInstalledWx to pass and a login; getFxCode then fetches the code and
            // calls share itself.
            if (!isInstalledWx()) {
                ToastUtil.showToast(this, "请您先安装微信")
                return
            }
            if (!LoginUtil.isLogin(this)) {
                goToActivity(LoginActivity::class.java)
                return
            } else {
                getFxCode()
            }
        } else if (v == linear_expand_all) {
            // Switches between the first detail entry and all entries. Example: with 4 entries,
            // collapsed shows 1 row and expanded shows 4.
            if (mGoodsDetails == null) return
            audioDetailsDatas.clear()
            if (isExpandAll) {
                audioDetailsDatas.addAll(mGoodsDetails!!.detail.subList(0, 1))
                iv_expand.setImageResource(R.mipmap.ic_gray_down_icon)
                isExpandAll = false
            } else {
                audioDetailsDatas.addAll(mGoodsDetails!!.detail)
                iv_expand.setImageResource(R.mipmap.ic_gray_top_icon)
                isExpandAll = true
            }
            detailAdapter.notifyDataSetChanged()
        } else if (v == tv_all_comment) {
            val intent = Intent(this, GoodsCommentActivity::class.java)
            intent.putExtra("goods_id", goodsId)
            startActivity(intent)
        } else if (v == linear_goods) {
            if (mGoodsDetails == null) return
            // Scroll targets are sums of section heights, measured at tap time.
            selectTag(view_goods)
            smoothScrollTo(0)
        } else if (v == linear_goods_details) {
            if (mGoodsDetails == null) return
            selectTag(view_detail)
            webView.visibility = View.VISIBLE
            linearList.visibility = View.GONE
            rbDetails.isChecked = true
            smoothScrollTo(constraint_goods.height)
        } else if (v == linear_goods_list) {
            if (mGoodsDetails == null) return
            // For goodsFlag "0" the list tab jumps past the goods and details sections; other
            // items switch the details tab to the catalog list and scroll to the end of the goods
            // section.
            if (mGoodsDetails!!.goodsFlag == "0") {
                smoothScrollTo(constraint_goods.height + constraint_details.height)
            } else {
                webView.visibility = View.GONE
                linearList.visibility = View.VISIBLE
                rbList.isChecked = true
                smoothScrollTo(constraint_goods.height)
            }
            selectTag(view_list)
        } else if (v == linear_goods_comments) {
            if (mGoodsDetails == null) return
            if (mGoodsDetails!!.goodsFlag == "0") {
                smoothScrollTo(constraint_goods.height + constraint_details.height + constraint_comment.height)
            } else {
                smoothScrollTo(constraint_goods.height + constraint_details.height)
            }
            selectTag(view_comment)
        } else if (v == ivGift) {
            if (mGoodsDetails == null) return
            val intent = Intent(this, BoughtGiftActivity::class.java)
            // The gift screen receives the whole details object as Gson JSON under "extra-data".
            intent.putExtra("extra-data", Gson().toJson(mGoodsDetails))
            startActivity(intent)
        }
    }

    /**
     * 获取分享码
     */
    private fun getFxCode() {
        // The response data is read as a map. If it has no "fxCode" entry, the previous code
        // (initially empty) is kept, and the share board opens in either case.
        onDialogStart()
        service.getFxCode(AppApplication.getUserId()!!).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                val data = response.body()?.data
                val map = data as MutableMap<*, *>
                if (map["fxCode"] != null) {
                    fxCode = map["fxCode"] as String
                }
                share()
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@GoodsDetailsActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * 分享开始
     */
    private fun share() {
        // Shows a share board limited to one platform. Choosing it shares a web page built from
        // goodsId and fxCode, titled with the goods name, with the first image (or the app icon)
        // as thumbnail and the description stripped of HTML.
        if (mGoodsDetails == null)
            return
        // The same listener object serves every share and toggles the loading dialog for each
        // result.
        if (umShareListener == null) {
            umShareListener = object : UMShareListener {
                override fun onStart(share_media: SHARE_MEDIA?) {
                    onDialogStart()
                }

                override fun onResult(share_media: SHARE_MEDIA?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@GoodsDetailsActivity, "分享成功")
                }

                override fun onCancel(share_media: SHARE_MEDIA?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@GoodsDetailsActivity, "分享取消")
                }

                override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@GoodsDetailsActivity, "分享出错")
                }
            }
        }
        ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN)
                .setShareboardclickCallback(object : ShareBoardlistener {
                    override fun onclick(snsPlatform: SnsPlatform?, media: SHARE_MEDIA?) {
                        when (media) {
                            SHARE_MEDIA.WEIXIN -> {
                                val url = "https://m.store.example/#/goodsDetail?id=$goodsId&fxCode=$fxCode"
                                val web = UMWeb(url)
                                val thumb = if (mGoodsDetails!!.imgUrl != null && mGoodsDetails!!.imgUrl!!.isNotEmpty()) {
                                    UMImage(this@GoodsDetailsActivity, mGoodsDetails!!.imgUrl!![0].url)
                                } else {
                                    UMImage(this@GoodsDetailsActivity, R.mipmap.bubugao_icon)
                                }
                                web.setTitle(mGoodsDetails!!.goodsName)//标题
                                web.setThumb(thumb) //缩略图
                                web.setDescription(filterHtmlTag(mGoodsDetails!!.goodsDesc))//描述
                                ShareAction(this@GoodsDetailsActivity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(web).share()
                            }
                            else -> {
                                ToastUtil.showToast(this@GoodsDetailsActivity, "QQ分享功能即将上线，敬请期待")
                            }
                        }
                    }
                }).open()
    }

    /**
     * 去掉字符串里面的html代码
     */
    private fun filterHtmlTag(htmlStr: String): String {
        // Removes script blocks, then style blocks, then any remaining tags, all
        // case-insensitively, and trims the result. Example: "<p>Hi<script>x</script></p>" becomes
        // "Hi". Entities such as "&amp;" are left as they are.
        var htmlStr = htmlStr
        val regEx_script = "<script[^>]*?>[\\s\\S]*?</script>"
        val regEx_style = "<style[^>]*?>[\\s\\S]*?</style>"
        val regEx_html = "<[^>]+>"
        val p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE)
        val m_script = p_script.matcher(htmlStr)
        htmlStr = m_script.replaceAll("") //过滤script标签
        val p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE)
        val m_style = p_style.matcher(htmlStr)
        htmlStr = m_style.replaceAll("") //过滤style标签
        val p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE)
        val m_html = p_html.matcher(htmlStr)
        htmlStr = m_html.replaceAll("") //过滤html标签
        return htmlStr.trim()//返回文本字符串
    }

    /**
     * The y offset is absolute within the scroll view; the same number is also passed to fling
     * before the smooth scroll.
     */
    private fun smoothScrollTo(y: Int) {
        scrollView_goods_container.fling(y)
        scrollView_goods_container.smoothScrollTo(0, y)
    }

    /**
     * Exactly one of the four underline views stays visible after each call: the one passed in.
     */
    private fun selectTag(line: View) {
        if (line != view_goods) {
            view_goods.visibility = View.GONE
        }
        if (line != view_detail) {
            view_detail.visibility = View.GONE
        }
        if (line != view_list) {
            view_list.visibility = View.GONE
        }
        if (line != view_comment) {
            view_comment.visibility = View.GONE
        }
        line.visibility = View.VISIBLE
    }

    /**
     * A repeat purchase is allowed only when goodsFlag is "0"; other items already bought just
     * show a toast. Every order is sent with seq "0".
     */
    override fun onImmediateBuy(goodsId: String, amt: String) {
        if (mGoodsDetails == null) return
        if (mGoodsDetails!!.myPurchase == "Y") {
            if (mGoodsDetails!!.goodsFlag == "0") {  //电子书可以直接买。
                immediateBuy("0", goodsId, amt)
            } else {
                ToastUtil.showToast(this, "您已购买过此商品")
            }
        } else {
            immediateBuy("0", goodsId, amt)
        }
    }

    /**
     * The amount chosen in the popup is sent to addShopCar as given.
     */
    override fun addGoodsToShopCar(amt: String) {
        addShopCar(amt)

    }

    /**
     * Called when a catalog entry is picked: stores its ids and url, finds the flagged child as
     * the new current media, highlights it, autoplays it, and sends the report when the user is
     * logged in.
     */
    override fun onSelectMedia(isFree: Int, courseId: String, catId: String, mediaId: String, videoName: String, url: String, ctype: String) {
        videoType = if (ctype.equals("V")) 2 else 1
        this.courseId = courseId
        this.catId = catId
        this.mediaId = mediaId
        this.name = videoName
        this.medioUrl = url
        firstFreeMedia = findCurrentPlayingMedia(mGoodsDetails!!.catalog)
        firstFreeMedia!!.isPlayingMeda = true
        mediaListsAdapter.notifyDataSetChanged()
        initVideo(videoName, url, true)
        if (LoginUtil.isLogin(this)) {
            startWatchMedia("0", courseId, catId, mediaId, videoName, url, videoType.toString() + "")
        }
    }

    /**
     * 检测是否存在本地文件
     */
    private fun checkLocalPathExist(medioUrl: String): Boolean {
        val sdPath = Environment.getExternalStorageDirectory().toString()
        val index = medioUrl.indexOf("/")
        val newUrl = medioUrl.substring(index)
        val filePath = sdPath + "/download/" + newUrl
        val localFile = File(filePath)
        return localFile.exists()
    }

    /**
     * Unregisters from the bus, releases the orientation listener, clears the player callbacks and
     * releases all GSY players, so no playback continues after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
        if (videoPlayer.orientationUtils != null) {
            videoPlayer.orientationUtils.releaseListener()
        }
        videoPlayer.setVideoAllCallBack(null)
        GSYVideoManager.releaseAllVideos()

    }

    /**
     * Pausing and resuming follow the activity lifecycle; onResume also dismisses any loading
     * dialog left from before.
     */
    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer.onVideoResume()
        onDialogEnd()
    }

    /**
     * The banner auto-scrolls only while the screen is started.
     */
    override fun onStart() {
        super.onStart()
        banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }

    /**
     * Only the target "update_shop_car_num_goodsdetai" changes the badge, to the count carried in
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        if (busEvent.mTarget == "update_shop_car_num_goodsdetai") {
            redPoint.setBadgeGravity(Gravity.END or Gravity.TOP).bindTarget(iv_shop_icon).setBadgeNumber(busEvent.num)
        }
    }

    override fun onTvClick(v: View?) {

    }
}
