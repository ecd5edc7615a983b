/*
 * Shows a course detail screen: it fetches the course by bookingId, goodsId and courseId, fills in
 * price, teacher, labels, description and recommendation lists, and loads one media item into the
 * embedded player. The item in firstFreeMedia is the one being played; its isPlayingMeda flag is
 * what the section grid and the catalog list are redrawn from, and the cursor
 * firstClassifyPostion/firstFreeMediaPos lets playback advance to the next item with a URL when
 * one finishes. User-started and auto-advanced plays are reported through startWatchMedia, which
 * sends nothing until a goodsId is known. Casting needs phone-state and storage permissions before
 * the Upnp view is set up, and the share button fetches a share code before opening a WeChat share
 * board.
 */
package com.bradano.bubugao.components.course

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.ActivitysListsAdapter
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.CataLogListAdapter
import com.bradano.bubugao.adapter.GoodsDetailsInfoAdapter
import com.bradano.bubugao.adapter.GuessYouLikeAdapter
import com.bradano.bubugao.adapter.SectionAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.Catalog
import com.bradano.bubugao.bean.Child
import com.bradano.bubugao.bean.DataGoodsDetails
import com.bradano.bubugao.bean.Detail
import com.bradano.bubugao.bean.Lecturer
import com.bradano.bubugao.bean.RowArticleDetail
import com.bradano.bubugao.components.category.GoodsDetailsActivity
import com.bradano.bubugao.components.login.LoginActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.upnp.view.UpnpControlView
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.CommonVideoStateCallback
import com.bradano.bubugao.views.LewenVideoPlayer
import com.orhanobut.logger.Logger
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import kotlinx.android.synthetic.main.activity_course_detail.*

import retrofit2.Call
import retrofit2.Response

/**
 * Request code matched in onRequestPermissionsResult to finish the casting setup.
 */
private const val REQUEST_MUST_PERMISSION = 1

/**
 * 课程详情
 */
class CourseDetailsActivity : ToolbarActivity(), View.OnClickListener,
    BaseRvAdapter.OnItemClickListener, CataLogListAdapter.OnClickMediaListener, SectionAdapter.OnChooseSectionListener,
    UpnpControlView.UpnpStateListener, LewenVideoPlayer.OnPlayerActionListener {
    private lateinit var detailAdapter: GoodsDetailsInfoAdapter
    private lateinit var mediaListsAdapter: ActivitysListsAdapter
    private lateinit var sectionAdapter: SectionAdapter
    private lateinit var guessYouLikeAdapter: GuessYouLikeAdapter
    /**
     * Booking id from the intent, sent with the details request and with every startWatchMedia
     * report.
     */
    private var bookingId: String = ""
    private var courseId: String = ""
    /**
     * Catalog children shown in the five-column section grid; filled once in initList.
     */
    private val mDatas: MutableList<Child> = mutableListOf()
    /**
     * Backing list of detailAdapter: it holds only the first detail while collapsed and every
     * detail while expanded.
     */
    private val audioDetailsDatas: MutableList<Detail> = mutableListOf()
    private lateinit var service: RetrofitService
    private var isExpandAll: Boolean = false// 是否展开所有章节
    private var mGoodsDetails: DataGoodsDetails? = null
    private var videoType: Int = 1 //1 视频，2 语音
    /**
     * These fields describe the media currently loaded; they are overwritten by bindData,
     * onPlaySection and onSelectMedia.
     */
    private var catId = ""
    private var mediaId = ""
    private var name = ""
    private var mediaUrl = ""
    /**
     * Starts from the optional intent extra and is replaced in bindData by the server's id; while
     * it is empty, startWatchMedia sends nothing.
     */
    private var goodsId = ""
    private var imageUrl = ""
    /**
     * Position of the current item inside its catalog entry; together with firstClassifyPostion it
     * forms the cursor that findNextFreeMedia advances from.
     */
    private var firstFreeMediaPos = 0
    private var firstClassifyPostion = 0
    /**
     * Holds the media item now loaded in the player, not only the first free one; null when the
     * catalog has no playable item.
     */
    private var firstFreeMedia: Child? = null
    /**
     * Remembers the finished item so onMediaCompletion can restore it when there is no next item.
     */
    private var lastPlayFreeMedia: Child? = null
    private var umShareListener: UMShareListener? = null
    /**
     * Encoded form of the loaded URL, kept so the permission callback can pass it to the Upnp
     * view.
     */
    private var urlStr = ""
    override fun getToolBarTitle(): String = "课程详情"
    override fun getLayoutId(): Int = R.layout.activity_course_detail

    override fun getToolBarId(): Int = R.id.toolbar

    override fun initView(bundle: Bundle?) {
        // Fullscreen opens the player in a window over this activity; onBackPressed and onTvClick
        // leave it through backFromWindowFull.
        videoPlayer.fullscreenButton.setOnClickListener {
            videoPlayer.startWindowFullscreen(this@CourseDetailsActivity, true, true)
        }
        // Player state changes are mirrored onto the current item's isPlayingMeda flag and the
        // lists are redrawn; nothing happens while no item is loaded.
        videoPlayer.setStateCallback(object : CommonVideoStateCallback() {

            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                firstFreeMedia?.let {

                    it.isPlayingMeda = true
                    mediaListsAdapter.notifyDataSetChanged()
                }
            }

            override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                firstFreeMedia?.let {
                    it.isPlayingMeda = true
                    sectionAdapter.notifyDataSetChanged()
                    mediaListsAdapter.notifyDataSetChanged()
                    // A start from the play icon or the thumbnail is reported to the server only
                    // for logged-in users.
                    if (LoginUtil.isLogin(this@CourseDetailsActivity)) {
                        startWatchMedia(
                            courseId, firstFreeMedia!!.catId.toString(), firstFreeMedia!!.mediaId,
                            firstFreeMedia!!.catName, firstFreeMedia!!.mediaUrl, videoType.toString()
                        )
                    }
                }
            }

            override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                firstFreeMedia?.let {
                    it.isPlayingMeda = true
                    sectionAdapter.notifyDataSetChanged()
                    mediaListsAdapter.notifyDataSetChanged()
                    if (LoginUtil.isLogin(this@CourseDetailsActivity)) {
                        startWatchMedia(
                            courseId, firstFreeMedia!!.catId.toString(), firstFreeMedia!!.mediaId,
                            firstFreeMedia!!.catName, firstFreeMedia!!.mediaUrl, videoType.toString()
                        )
                    }
                }
            }

            override fun onClickResume(url: String?, vararg objects: Any?) {
                firstFreeMedia?.let {
                    it.isPlayingMeda = true
                    mediaListsAdapter.notifyDataSetChanged()
                }
            }

            override fun onClickStop(url: String?, vararg objects: Any?) {
                firstFreeMedia?.let {
                    // Stopping clears the flag, so the catalog list is redrawn without the item
                    // marked as playing.
                    it.isPlayingMeda = false
                    mediaListsAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun initParams(bundle: Bundle?) {
        // The bookingId, courseId and imgUrl extras are read unconditionally; goods_id is optional
        // and leaves goodsId empty when absent.
        intent.getStringExtra("bookingId").let {
            bookingId = it
        }
        intent.getStringExtra("courseId").let {
            courseId = it
        }
        intent.getStringExtra("imgUrl").let {
            imageUrl = it
        }
        if (intent.getStringExtra("goods_id") != null) {
            intent.getStringExtra("goods_id").let {
                goodsId = it
            }
        }
    }

    override fun onToolbarCreated() {
        toolBar.findViewById<ViewStub>(R.id.right_view).let {
            it.setLayoutResource(R.layout.layout_toolbar_right_image)
            val rightImage = it.inflate() as ImageView
            rightImage.setImageResource(R.mipmap.ic_white_share_icon)
            rightImage.setOnClickListener {
                // Sharing needs WeChat installed and a logged-in user; otherwise a toast is shown
                // or LoginActivity is opened instead.
                if (!isInstalledWx()) {
                    ToastUtil.showToast(this@CourseDetailsActivity, "请您先安装微信")
                    return@setOnClickListener
                }
                if (LoginUtil.isLogin(this@CourseDetailsActivity)) {
                    getFxCode()
                } else {
                    goToActivity(LoginActivity::class.java)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back first returns the player to portrait; if the player was in window fullscreen,
        // backFromWindowFull consumes the press, so only the fullscreen closes and the activity
        // stays open.
        if (videoPlayer.orientationUtils != null) {
            videoPlayer.orientationUtils.backToProtVideo()
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        // Otherwise the caller receives RESULT_OK before the activity finishes.
        setResult(Activity.RESULT_OK)
        finish()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (videoPlayer.orientationUtils != null) {
            videoPlayer.orientationUtils.releaseListener()
        }
        // Drops the player's callbacks and stops every video managed by GSYVideoManager, so
        // playback does not outlive the screen.
        videoPlayer.setVideoAllCallBack(null)
        GSYVideoManager.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer.onVideoResume()
    }

    override fun initViewParams() {
        // The service is created here, so every request below depends on initViewParams having
        // run.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        linear_expand_all.setOnClickListener(this)
        linear_select_section.setOnClickListener(this)
        linear_section_list.setOnClickListener(this)
        ivGift.setOnClickListener(this)
        // Details are fetched once per screen; bindData runs only when the request succeeds.
        getCourseDetails(bookingId, courseId)
    }

    /**
     * 查看课程详情
     */
    private fun getCourseDetails(bookingId: String, courseId: String) {
        onDialogStart()
        service.getCourseDetailInfo(bookingId, goodsId, courseId)
            .enqueue(object : ServerCallback<DataGoodsDetails>(this) {
                override fun success(call: Call<BaseBean<DataGoodsDetails>>, response: Response<BaseBean<DataGoodsDetails>>) {
                    // The data is stored before binding because click handlers and playback
                    // callbacks read mGoodsDetails later.
                    mGoodsDetails = response.body()!!.data
                    bindData(mGoodsDetails!!)
                }

                override fun completion() {
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<DataGoodsDetails>>, t: Throwable) {
                    ToastUtil.showToast(this@CourseDetailsActivity, t.message)
                }

            })
    }

    @SuppressLint("SetTextI18n")
    private fun bindData(details: DataGoodsDetails) {
        if (details.imgUrl != null) {
            // The first image becomes the player cover and is kept as imageUrl for later initVideo
            // calls.
            videoPlayer.loadCoverImage((details.imgUrl!![0]).url, R.mipmap.example_course)
            imageUrl = (details.imgUrl!![0]).url
        }
        initTeacherInfo(details.lecturer)

        // Titles longer than ten characters are cut, e.g. a 14-character name shows its first 10
        // characters followed by "...".
        if (details.goodsName.length > 10) {
            setToolbarTitle(StringBuilder().append(details.goodsName.substring(0, 10)).append("...").toString())
        } else {
            setToolbarTitle(details.goodsName)
        }
        tv_discount_price.text = "¥ " + details.price
        tv_original_price.text = "¥ " + details.priceOrg

        // The paint flags are replaced with strike-through, so the original price appears struck
        // out.
        tv_original_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        goodsId = details.goodsId
        // Only the part after the first underscore is kept, e.g. "12_345" becomes "345"; an id
        // without an underscore is used unchanged.
        val sign = goodsId.indexOf("_")
        if (sign != -1) {
            goodsId = goodsId.substring(sign + 1)
        }
        // The expand control is shown only when there is more than one detail entry to reveal.
        linear_expand_all.visibility = if (mGoodsDetails!!.detail.size > 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // goodsFlag picks the counter text and the title icon, and "2" also switches the player to
        // sound mode; any other value leaves both untouched.
        when (details.goodsFlag) {
            "0" -> {
                tv_tips_study.text = String.format(resources.getString(R.string.buy_count_text), details.purchaseTtl)
                CommonUtils.setImageText(
                    this@CourseDetailsActivity, tvVideoTitle, details.goodsName, R.mipmap.ic_cotegory_list_title_sign_icon,
                    0, 0, 12, 13
                )
            }
            "1" -> {
                tv_tips_study.text = String.format(resources.getString(R.string.learn_count_text), details.purchaseTtl)
                CommonUtils.setImageText(
                    this@CourseDetailsActivity, tvVideoTitle, details.goodsName, R.mipmap.ic_video_title_icon2, 0, 0, 21, 13
                )
            }
            "2" -> { //听书
                videoPlayer.setIsSoundMode(true)
                tv_tips_study.text = String.format(resources.getString(R.string.listener_count_text), details.purchaseTtl)
                CommonUtils.setImageText(
                    this@CourseDetailsActivity,
                    tvVideoTitle,
                    details.goodsName,
                    R.mipmap.ic_voice_title_icon,
                    0,
                    0,
                    12,
                    13
                )
            }
        }
        // A last-played URL from the server replaces mediaUrl; without one, mediaUrl keeps its
        // current value, which is empty on the first bind.
        if (details.lastplay?.mediaUrl != null) {
            mediaUrl = details.lastplay.mediaUrl
        }
        // The item to load is the one matching that URL, or else the first catalog child with a
        // non-empty mediaUrl.
        firstFreeMedia = if (!TextUtils.isEmpty(mediaUrl)) findCurrentPlayingMedia(
            mediaUrl,
            details.catalog
        ) // 找到上次播放的媒体编号
        else findFirstFreeMedia(details.catalog)// 找到第一个
        firstFreeMedia?.let {
            // catType "V" selects video (1); any other value is treated as audio (2).
            videoType = if (it.catType == "V") {
                1
            } else {
                2
            }
            courseId = it.courseId
            catId = it.catId.toString()
            mediaId = it.mediaId
            name = it.catName
            mediaUrl = it.mediaUrl//默认为第一个
            // The dialog text states the item's fileSize as the data that playback will use.
            videoPlayer.setDialogText("播放将消耗${it.fileSize}流量")
            initVideo(name, mediaUrl, false)
            // The activity registers as the player's action listener, so onMediaCompletion and
            // onPlayingStart reach it; the item above is only loaded, not started.
            videoPlayer.setListener(this@CourseDetailsActivity) // 启动视频列表播放监听器
        }

        //单课程详情列表
        initList()
    }

    override fun onClick(view: View?) {
        when (view) {

            //展开所有课程列表
            linear_expand_all -> {
                // Toggling rebuilds audioDetailsDatas from scratch: collapsing keeps only the
                // first detail, expanding adds all of them, and the arrow icon flips to match.
                mGoodsDetails ?: return
                audioDetailsDatas.clear()
                isExpandAll = if (isExpandAll) {
                    audioDetailsDatas.addAll(mGoodsDetails!!.detail.subList(0, 1) as MutableList<Detail>)
                    iv_expand.setImageResource(R.mipmap.ic_gray_down_icon)
                    false
                } else {
                    audioDetailsDatas.addAll(mGoodsDetails!!.detail as MutableList<Detail>)
                    iv_expand.setImageResource(R.mipmap.ic_gray_top_icon)
                    true
                }
                detailAdapter.notifyDataSetChanged()
            }
            linear_select_section -> { //选择播放章节
                // The two tabs swap visibility between the section grid and the catalog list;
                // selectTab restyles the tab headers.
                listSelectSection.visibility = View.VISIBLE
                listSection.visibility = View.GONE
                selectTab(view_choose_section, tv_choose_section)
            }
            //章节列表
            linear_section_list -> {
                listSelectSection.visibility = View.GONE
                listSection.visibility = View.VISIBLE
                selectTab(view_list, tv_section_list)
            }
            ivGift -> { //赠送好友
                // The full details are serialized to JSON under the key that BoughtGiftActivity
                // reads as EXTRA_DATA.
                mGoodsDetails ?: return
                val intent = Intent(this, BoughtGiftActivity::class.java)
                intent.putExtra("extra-data", Gson().toJson(mGoodsDetails))
                startActivity(intent)
            }
        }
    }

    private fun selectTab(line: View, tab: TextView) {
        // Both tabs are first reset to the unselected colour with their underline hidden, then the
        // chosen tab is coloured and its underline shown.
        tv_choose_section.setTextColor(Color.parseColor("#333333"))
        view_choose_section.visibility = View.GONE
        tv_section_list.setTextColor(Color.parseColor("#333333"))
        view_list.visibility = View.GONE
        tab.setTextColor(Color.parseColor("#1fd781"))
        line.visibility = View.VISIBLE
    }

    /**
     * 进入乐播模式
     */
    override fun onEnterUpnpMode() {
        // Local playback is paused while casting is active and resumed when casting ends.
        videoPlayer.onVideoPause()
    }

    /**
     * 退出乐播模式
     */
    override fun onExitUpnpMode() {
        videoPlayer.onVideoResume()
    }

    override fun onUpnpBackPress() {}

    override fun onUpnpPause() {}

    override fun onUpnpPlay() {}

    override fun onFullScreen() {}

    /**
     * Uses the same fullscreen exit as onBackPressed; casting mode is entered only when the player
     * was not in window fullscreen.
     */
    override fun onTvClick(v: View?) {
        if (videoPlayer.orientationUtils != null) {
            videoPlayer.orientationUtils.backToProtVideo()
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        upnpView.enterUpnpMode()
    }

    /**
     * 播放完成回调
     */
    override fun onMediaCompletion() {
        // Finishing clears the flag on the item that ended; the cursor then moves to the next item
        // with a URL, which is reported, loaded with autoplay and marked as playing.
        firstFreeMedia!!.isPlayingMeda = false
        mediaListsAdapter.notifyDataSetChanged()
        lastPlayFreeMedia = firstFreeMedia
        firstFreeMedia = findNextFreeMedia(mGoodsDetails!!.catalog)
        firstFreeMedia?.let {
            startWatchMedia(
                courseId, it.catId.toString(), it.mediaId,
                it.catName, it.mediaUrl, videoType.toString()
            )
            initVideo(it.catName, it.mediaUrl, true)
            it.isPlayingMeda = true
            mediaListsAdapter.notifyDataSetChanged()
            sectionAdapter.notifyDataSetChanged()
        } ?: let {
            // At the end of the catalog nothing new is loaded and firstFreeMedia points back to
            // the item that just finished.
            firstFreeMedia = lastPlayFreeMedia
        }
    }

    /**
     * 播放开始回调
     */
    override fun onPlayingStart() {
        if (mGoodsDetails!!.goodsFlag == "2") { //听书

        }
    }

    override fun onItemClick(itemView: View, position: Int) {
        // All videos are released before leaving for the recommended goods, which is picked by its
        // position in the guessUlike rows.
        GSYVideoManager.releaseAllVideos()
        val intent = Intent(this, GoodsDetailsActivity::class.java)
        intent.putExtra("goods_id", mGoodsDetails!!.guessUlike!!.rows[position].goodsId)
        startActivity(intent)
    }

    override fun onItemChildClick(childView: View, position: Int) {}

    /**
     * Called when an item in the catalog list is chosen: the chosen media becomes current, is
     * reported and is loaded into the player.
     */
    override fun onPlaySection(
        isFree: Int, courseId: String, catId: String, mediaId: String,
        videoName: String, url: String, ctype: String
    ) {
        videoType = if (ctype == "V") {
            1
        } else {
            2
        }
        this.courseId = courseId
        this.catId = catId
        this.mediaId = mediaId
        this.name = videoName
        mediaUrl = url
        // findCurrentPlayingMedia gets an empty url, so it returns the first child, in catalog
        // order, that is already flagged isPlayingMeda or has an empty mediaUrl; it also moves the
        // next-item cursor to that child.
        firstFreeMedia = findCurrentPlayingMedia("", mGoodsDetails!!.catalog)
        firstFreeMedia!!.isPlayingMeda = true
        mediaListsAdapter.notifyDataSetChanged()
        startWatchMedia(courseId, catId, mediaId, videoName, url, videoType.toString())
        //选中章节播放视频
        if (upnpView.visibility == View.VISIBLE) {
            // While the casting view is visible, the new URL is switched on the cast device and
            // the local player is loaded without autoplay.
            upnpView.switchUrl(url)
            urlStr = Uri.encode(url, ":/-![].,%?&=")
            initVideo(videoName, url, false)
            return
        }
        initVideo(videoName, url, true)
    }

    /**
     * Same flow as onPlaySection for a pick in the section grid, but it also refreshes that grid
     * and always autoplays, even while casting.
     */
    override fun onSelectMedia(isFree: Int, courseId: String, catId: String, mediaId: String, videoName: String, url: String, ctype: String) {
        videoType = if (ctype == "V") {
            1
        } else {
            2
        }
        this.courseId = courseId
        this.catId = catId
        this.mediaId = mediaId
        this.name = videoName
        mediaUrl = url
        firstFreeMedia = findCurrentPlayingMedia("", mGoodsDetails!!.catalog)
        firstFreeMedia!!.isPlayingMeda = true
        sectionAdapter.notifyDataSetChanged()
        mediaListsAdapter.notifyDataSetChanged()
        startWatchMedia(courseId, catId, mediaId, videoName, url, videoType.toString())
        initVideo(videoName, url, true)
    }


    /**
     * 开始播放视频回调
     */
    private fun startWatchMedia(courseId: String, catId: String, mediaId: String, catName: String, mediaUrl: String, videoType: String) {
        // Nothing is reported until goodsId is known; a success is only logged and failures are
        // ignored.
        if (TextUtils.isEmpty(goodsId)) {
            return
        }
        service.startWatchMedia(
            bookingId, goodsId, courseId, catId, mediaId, catName, mediaUrl, videoType
        ).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                Logger.d("开始播放视频")
            }

            override fun completion() {
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
            }

        })
    }

    private fun initVideo(videoName: String, url: String, isAutoPlay: Boolean) {
        videoPlayer.loadCoverImage(imageUrl, R.mipmap.example_course)//增加封面
        // The characters in ":/-![].,%?&=" are left as they are, so the URL's structure survives
        // while, e.g., spaces are percent-encoded.
        urlStr = Uri.encode(url, ":/-![].,%?&=")
        videoPlayer.setUp(urlStr, true, videoName)

        //是否开始自动播放
        if (isAutoPlay) {
            // Autoplay is requested for user choices and for auto-advance; bindData loads without
            // it.
            videoPlayer.currentPlayer.startPlayLogic()
        }
        // Casting needs both permissions. If either is missing, both are requested and the Upnp
        // view is set up later in onRequestPermissionsResult; otherwise it is set up now with the
        // encoded URL.
        if (ContextCompat.checkSelfPermission(
                getApplication(),
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), REQUEST_MUST_PERMISSION
            )
        } else {
            upnpView.initUpnp(urlStr)
            upnpView.setUpnpStateListener(this@CourseDetailsActivity)
            videoPlayer.setIsUpnpMode(true)
        }
    }

    /**
     * 查找播放地址对应的章节
     */
    private fun findCurrentPlayingMedia(url: String, catalog: List<Catalog>?): Child? {
        // Scans catalog entries in order and updates firstClassifyPostion on each entry that has
        // children, so on a match it holds that entry's index and firstFreeMediaPos holds the
        // child's index; e.g. a match at the third child of the second entry sets them to 1 and 2.
        catalog ?: return null
        for (i in 0 until catalog.size) {
            if (catalog[i].child != null) {
                firstClassifyPostion = i
                for (j in 0 until catalog[i].child!!.size) {
                    // 播放标识优先，其次判断播放地址
                    if (catalog[i].child!![j].isPlayingMeda || catalog[i].child!![j].mediaUrl == url) {
                        firstFreeMediaPos = j
                        return catalog[i].child!![j]
                    }
                }
            }
        }
        // With no match the result is null, and firstClassifyPostion is left at the last entry
        // that has children.
        return null
    }

    /**
     * 查找第一个章节
     */
    private fun findFirstFreeMedia(catalog: List<Catalog>?): Child? {
        // Returns the first child with a non-empty mediaUrl in catalog order, without touching the
        // cursor fields.
        catalog ?: return null
        for (i in 0 until catalog.size) {
            if (catalog[i].child != null) {
                for (child in catalog[i].child!!) {
                    if (!TextUtils.isEmpty(child.mediaUrl)) {
                        return child
                    }
                }
            }
        }
        return null
    }

    /**
     * Advances from the cursor: first to a later child with a URL in the same entry, then to the
     * first child with a URL in any later entry. E.g. from (0, 2), when entry 0 holds three
     * children, it returns entry 1's first playable child and moves the cursor there.
     */
    private fun findNextFreeMedia(catalog: List<Catalog>?): Child? {
        catalog ?: return null
        for (i in 0 until catalog.size) {
            if (i == firstClassifyPostion) {
                if (catalog[i].child != null) {
                    for (j in 0 until catalog[i].child!!.size) {
                        if (!TextUtils.isEmpty(catalog[i].child!![j].mediaUrl) && j > firstFreeMediaPos) {
                            firstFreeMediaPos = j
                            firstClassifyPostion = i
                            return catalog[i].child!![j]
                        }
                    }
                }
            } else if (i > firstClassifyPostion) {
                if (catalog[i].child != null) {
                    for (j in 0 until catalog[i].child!!.size) {
                        if (!TextUtils.isEmpty(catalog[i].child!![j].mediaUrl)) {
                            firstFreeMediaPos = j
                            firstClassifyPostion = i
                            return catalog[i].child!![j]
                        }
                    }
                }
            }
        }
        // Null when no playable child lies after the cursor.
        return null
    }

    private fun initTeacherInfo(lecturer: Lecturer?) {
        if (lecturer != null) {
            GlideUtils.loadImageView(this, lecturer.leImgUrl, riv_header_image)
            tv_teacher_name.text = lecturer.leName
            // From API 24 (N) the slogan is parsed in compact mode; older versions use the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv_teach_content.text = Html.fromHtml(lecturer.leSlogan, Html.FROM_HTML_MODE_COMPACT)
            } else {
                tv_teach_content.text = Html.fromHtml(lecturer.leSlogan)
            }
        } else {
            // Without a lecturer, linear_image_container and view_5 are hidden.
            linear_image_container.visibility = View.GONE
            view_5.visibility = View.GONE
        }
    }

    //详情列表各列表的实例化填充
    private fun initList() {
        // Each label becomes a tag view inflated from item_activitys_sign into flTags.
        if (mGoodsDetails!!.labelList != null) {
            for (label in mGoodsDetails!!.labelList!!) {
                val item = LayoutInflater.from(this).inflate(R.layout.item_activitys_sign, flTags, false)
                val tv_title = item.findViewById<TextView>(R.id.tv_tab)
                tv_title.text = label.labelName
                flTags.addView(item)
            }
        }

        // Details start collapsed with only the first entry, matching isExpandAll being false.
        if (mGoodsDetails!!.detail.isNotEmpty()) {
            audioDetailsDatas.addAll(mGoodsDetails!!.detail.subList(0, 1) as MutableList<Detail>)
        }
        val context: Context = this
        detailAdapter = GoodsDetailsInfoAdapter(context, R.layout.item_audio_detail, audioDetailsDatas)
        listDetail.layoutManager = LinearLayoutManager(listDetail.context)
        listDetail.adapter = detailAdapter
        listDetail.isNestedScrollingEnabled = false
        listDetail.isFocusableInTouchMode = false
        listDetail.requestFocus()

        // Only children whose duplicate flag is present and not "Y" go into the section grid; the
        // catalog list below gets the full catalog.
        mGoodsDetails!!.catalog!!.forEach {
            it.child?.forEach {
                if (it.duplicate != null && it.duplicate != "Y") {
                    mDatas.add(it)
                }
            }
        }
        //猜你喜欢
        if (mGoodsDetails!!.guessUlike != null) {
            // Recommendations appear in a two-column grid only when the response includes
            // guessUlike; their clicks go to onItemClick.
            guessYouLikeAdapter = GuessYouLikeAdapter(
                context,
                R.layout.item_guess_you_like,
                mGoodsDetails!!.guessUlike!!.rows as MutableList<RowArticleDetail>
            )
            guessYouLikeAdapter.setOnItemClickListener(this)
            listRecommend.layoutManager = GridLayoutManager(context, 2)
            listRecommend.adapter = guessYouLikeAdapter
            listRecommend.isNestedScrollingEnabled = false
        }

        // The section grid uses five columns and reports choices back to this activity.
        sectionAdapter = SectionAdapter(context, R.layout.item_section_list, mDatas)
        sectionAdapter.listtener = this
        listSelectSection.layoutManager = GridLayoutManager(context, 5)
        listSelectSection.adapter = sectionAdapter
        listSelectSection.isNestedScrollingEnabled = false
        mediaListsAdapter = ActivitysListsAdapter(
            context,
            R.layout.item_course_catalog_list,
            mGoodsDetails!!.catalog!! as MutableList<Catalog>,
            this
        )
        listSection.layoutManager = LinearLayoutManager(listSection.context)
        listSection.adapter = mediaListsAdapter
        listSection.isNestedScrollingEnabled = false
        listSection.isFocusableInTouchMode = false
        listSection.requestFocus()
    }

    /**
     * 申请设备权限回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_MUST_PERMISSION -> {
                // Only the first result, READ_PHONE_STATE in the order requested, is checked
                // before casting is set up.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意使用
                    upnpView.initUpnp(urlStr)
                    upnpView.setUpnpStateListener(this@CourseDetailsActivity)
                    videoPlayer.setIsUpnpMode(true)
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * 获取分享码
     */
    private fun getFxCode() {
        onDialogStart()
        // A user id is required here; the share button calls this only after a login check.
        val id = AppApplication.getUserId()!!
        service.getFxCode(id).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                (response.body()?.data as MutableMap<*, *>).let {
                    if (it["fxCode"] != null) {
                        share(it["fxCode"] as String)
                    } else {
                        share("")
                    }
                }
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@CourseDetailsActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    /**
     * 分享
     */
    private fun share(fxCode: String) {
        mGoodsDetails ?: return
        // The share listener is created once and reused; its start callback opens the progress
        // dialog and its result, cancel and error callbacks close it.
        if (umShareListener == null) {
            umShareListener = object : UMShareListener {
                override fun onResult(platform: SHARE_MEDIA?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@CourseDetailsActivity, "分享成功")
                }

                override fun onCancel(platform: SHARE_MEDIA?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@CourseDetailsActivity, "分享取消")
                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@CourseDetailsActivity, "分享出错")
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                    onDialogStart()
                }
            }
        }
        // The first board lists only WeChat. Choosing it builds a web link to the goods page
        // carrying goodsId and fxCode and shares it with a second ShareAction; any other platform
        // only shows a "coming soon" toast.
        ShareAction(this)
            .setDisplayList(SHARE_MEDIA.WEIXIN)
            .setShareboardclickCallback { _, share_media ->
                when (share_media) {
                    SHARE_MEDIA.WEIXIN -> {
                        var url =
                            "https://m.shop.example/#/goodsDetail?id=" + goodsId + "&fxCode=" + fxCode
                        val web = UMWeb(url)
                        // The goods image is used as the thumbnail when present, otherwise the app
                        // icon resource.
                        val umImage = if (mGoodsDetails!!.goodsImgUrl.isNotEmpty()) {
                            UMImage(this@CourseDetailsActivity, mGoodsDetails!!.goodsImgUrl)
                        } else {
                            UMImage(this@CourseDetailsActivity, R.mipmap.bubugao_icon)
                        }
                        // Title and description are both the goods name.
                        web.setTitle(mGoodsDetails!!.goodsName)
                        web.setThumb(umImage)
                        web.setDescription(mGoodsDetails!!.goodsName)

                        ShareAction(this)
                            .setPlatform(share_media)
                            .setCallback(umShareListener)
                            .withMedia(web)
                            .share()
                    }
                    else -> ToastUtil.showToast(this@CourseDetailsActivity, "QQ分享功能即将上线，敬请期待")
                }
            }.open()
    }
}
