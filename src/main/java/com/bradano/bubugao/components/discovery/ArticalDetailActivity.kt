/*
 * Shows one article by its sequence number. It renders the server's HTML body in a WebView and
 * lists related articles and comments, and it lets the user like the article, collect or uncollect
 * it, post a comment with up to five images or reply to a comment, and share to a WeChat mini
 * program. initParams reads the seq from the intent, builds the service and wires every click to
 * onClick, and initList attaches three adapters to lists that this activity owns and later refills
 * in place. initViewParams starts getArticalDetails, whose success hands the data to bindDatas to
 * fill the views, the lists and the collect flag. The service, the adapters and the popup are
 * lateinit, so initParams has to run before initViewParams and before any click or callback
 * reaches them.
 */
package com.bradano.bubugao.components.discovery

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.ArticalCommentAdapter
import com.bradano.bubugao.adapter.CommentImageRvAdapter
import com.bradano.bubugao.adapter.GuessYouLikeAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataArticleDetail
import com.bradano.bubugao.bean.DiscussInfo
import com.bradano.bubugao.bean.RowArticleDetail
import com.bradano.bubugao.components.login.LoginActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.javascriptinterface.ImageViewerJavascriptInterface
import com.bradano.bubugao.popupwindow.TakePhotoPopupWindow
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.SoftInputUtil
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.WebViewUtil
import com.orhanobut.logger.Logger
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin

import java.io.File

import kotlinx.android.synthetic.main.activity_artical_detail.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

import retrofit2.Call
import retrofit2.Response

class ArticalDetailActivity : BaseActivity(), View.OnClickListener, ArticalCommentAdapter.OnReplyListener, CommentImageRvAdapter.OnItemDeleteButtonClickListener, CommentImageRvAdapter.OnUploadButtonClickListener, TakePhotoPopupWindow.OnCallBackImagePathListener {
    /**
     * Created in initParams from the shared Retrofit instance; every request in this activity goes
     * through it.
     */
    private lateinit var service: RetrofitService
    private lateinit var webViewUtil: WebViewUtil
    private lateinit var articalCommentAdapter: ArticalCommentAdapter
    /**
     * replyName and disid are set only by onReply and are read by replyComment when the user
     * publishes while isReplyComment is true.
     */
    private var replyName: String = ""
    private var disid: String = ""
    private lateinit var commentImageRvAdapter: CommentImageRvAdapter
    private lateinit var takePhotoPopupWindow: TakePhotoPopupWindow
    override fun getLayoutId(): Int {
        return R.layout.activity_artical_detail
    }

    /**
     * Mirrors whether the user has collected this article. It is set by bindDatas from the server
     * flag and by the collect and cancel callbacks, and onClick reads it to choose which of the
     * two requests to send.
     */
    private var isCollectArticle = false

    /**
     * True after onReply and false after tapping linear_publish. The publish button uses it to
     * send the text as a reply or as a new comment.
     */
    private var isReplyComment = false

    override fun initView(savedInstanceState: Bundle?) {
        tv_title.text = "专题文章"
    }

    /**
     * Article id, read from the "artical_seq" extra with 0 as default, then overwritten by
     * bindDatas with the server's value. It is sent with every request and built into the share
     * path.
     */
    private var seq: Int = 0
    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        webViewUtil = WebViewUtil(this, web_artical_content, progressBar)
        webViewUtil.setWebView()

        seq = intent.getIntExtra("artical_seq", 0)
        // Read from the "item_position" extra with 0 as default.
        position = intent.getIntExtra("item_position", 0)
        iv_back_icon.setOnClickListener(this)
        iv_like.setOnClickListener(this)
        iv_collect_icon.setOnClickListener(this)
        linear_publish.setOnClickListener(this)
        tv_publish_article.setOnClickListener(this)
        iv_image.setOnClickListener(this)
        iv_message.setOnClickListener(this)
        iv_gray_share_icon.setOnClickListener(this)
        initList()
    }

    private fun initList() {
        // The adapter is built over mGuessDatas, and bindDatas clears and refills that same list
        // before notifying. The list object itself must never be replaced, or the adapter would
        // keep showing the old one.
        guessYouLikeAdapter = GuessYouLikeAdapter(this@ArticalDetailActivity, R.layout.item_guess_you_like, mGuessDatas)
        listGuess.layoutManager = LinearLayoutManager(this@ArticalDetailActivity).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        listGuess.isNestedScrollingEnabled = false
        listGuess.adapter = guessYouLikeAdapter

        // The comment adapter reports reply taps back to this activity through onReply.
        articalCommentAdapter = ArticalCommentAdapter(this@ArticalDetailActivity, R.layout.item_artical_comment, commentDatas)
        articalCommentAdapter.listener = this@ArticalDetailActivity
        listComment.layoutManager = LinearLayoutManager(this@ArticalDetailActivity)
        listComment.isNestedScrollingEnabled = false
        listComment.adapter = articalCommentAdapter

        //用于增加第一个图标
        imgFiles.add("")
        // imgFiles starts with one empty string that stands for the upload button, so index 0
        // never holds a file path. evaluateArticle, onUploadButtonClick and the success reset all
        // count on that first slot.
        commentImageRvAdapter = CommentImageRvAdapter(this@ArticalDetailActivity, R.layout.item_publish_comment_image, imgFiles)
        commentImageRvAdapter.setUploadListener(this@ArticalDetailActivity)
        commentImageRvAdapter.setItemDeleteListener(this@ArticalDetailActivity)
        listImage.layoutManager = LinearLayoutManager(this@ArticalDetailActivity).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        listImage.isNestedScrollingEnabled = false
        listImage.adapter = commentImageRvAdapter
        takePhotoPopupWindow = TakePhotoPopupWindow(this, R.layout.layout_popupwindow)
        takePhotoPopupWindow.clipType = 2
        // The popup reports each picked image through onSelectImagePath.
        takePhotoPopupWindow.mListener = this
    }

    override fun initViewParams() {
        // First load of the article details, which refills every list and label.
        getArticalDetails()
    }

    /**
     * 回复评论
     * @param disid 评论id
     * @param to 回复人名字
     * @param said 回复内容
     */
    private fun replyComment(disid: String, to: String, said: String) {
        // Sends the reply text for comment disid addressed to the name to. On success it hides the
        // input panel and keyboard and reloads the details so the new reply appears;
        // getArticalDetails opens its own dialog.
        onDialogStart()
        service.replyComment(disid, "0", to, said).enqueue(object : ServerCallback<Any>(this@ArticalDetailActivity) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                rl_publish_article.visibility = View.GONE
                SoftInputUtil.hideSoftInput(this@ArticalDetailActivity, edit_publish_content)
                getArticalDetails()
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@ArticalDetailActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * 评论文章
     */
    private fun evaluateArticle(content: String) {
        onDialogStart()
        val call: Call<BaseBean<Any>>
        // A size above 1 means at least one picked image besides the placeholder, so a multipart
        // request is used; otherwise only the text and id are sent.
        if (imgFiles.size > 1) {
            val part = MultipartBody.Builder()
            // Starts at 1 to skip the placeholder. The part name is built by string concatenation,
            // so pos 1 gives "ufile112" and pos 2 gives "ufile212".
            for (pos in 1 until imgFiles.size) {
                // 1到size-1才是存放图片的位置
                addImageFile(part, "ufile" + pos + 12, imgFiles.get(pos))
            }
            // The builder only collects the parts, and just its list of parts is passed to the
            // service call.
            val parts = part.build().parts()
            val artId: String = seq.toString()
            call = service.CommentArticleWithImage(content, artId, parts)
        } else {
            call = service.CommentArticle(content, seq.toString())
        }
        call.enqueue(object : ServerCallback<Any>(this@ArticalDetailActivity) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                rl_publish_article.visibility = View.GONE
                SoftInputUtil.hideSoftInput(this@ArticalDetailActivity, edit_publish_content)
                // Resets imgFiles to the single placeholder so the next comment starts with no
                // images. The details are not reloaded here, because the toast tells the user the
                // comment awaits review.
                imgFiles.clear()
                imgFiles.add("")
                commentImageRvAdapter.notifyDataSetChanged()
                edit_publish_content.text = Editable.Factory.getInstance().newEditable("")
                ToastUtil.showToast(this@ArticalDetailActivity, "评论成功，等待管理员审核")
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@ArticalDetailActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }


    /**
     * Called by the comment adapter. It opens the input panel in reply mode, focuses the editor,
     * shows the keyboard and stores who is being replied to and which comment.
     */
    override fun onReply(name: String, disid: String) {
        rl_publish_article.visibility = View.VISIBLE
        edit_publish_content.isFocusable = true
        isReplyComment = true
        edit_publish_content.isFocusableInTouchMode = true
        edit_publish_content.requestFocus()
        SoftInputUtil.showSoftInput(this@ArticalDetailActivity, edit_publish_content)
        replyName = name
        this.disid = disid
    }

    /**
     * Wraps the file at imgPath as an image/jpeg body and adds it under params, using the file's
     * own name as the filename.
     */
    private fun addImageFile(part: MultipartBody.Builder, params: String, imgPath: String) {
        val file = File(imgPath)
        val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
        part.addFormDataPart(params, file.name, requestBody)
    }


    /**
     * 收藏该文章
     */
    private fun collectArticel() {
        onDialogStart()
        service.CollectArticle(AppApplication.userId, seq.toString()).enqueue(object : ServerCallback<Any>(this@ArticalDetailActivity) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // Only after the server succeeds are the icon and flag switched, so a failed
                // request leaves the old state.
                iv_collect_icon.setImageResource(R.mipmap.ic_collected_icon)
                ToastUtil.showToast(this@ArticalDetailActivity, "收藏成功")
                isCollectArticle = true
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@ArticalDetailActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * 取消收藏该文章
     */
    private fun cancelCollectArticle() {
        onDialogStart()
        service.cancelCollect("2", seq.toString()).enqueue(object : ServerCallback<Any>(this@ArticalDetailActivity) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(this@ArticalDetailActivity, "取消收藏成功")
                // Reverts the icon and flag to not collected only on success.
                iv_collect_icon.setImageResource(R.mipmap.ic_collect_icon)
                isCollectArticle = false
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@ArticalDetailActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * 获取文章详情
     */
    private fun getArticalDetails() {
        onDialogStart()
        // userId!! throws if no user id is set. body()!! in success throws if the response has no
        // body. Here the dialog is closed only in completion.
        service.getArticalDetail(AppApplication.userId!!, seq.toString(), "5", "1", "100").enqueue(object : ServerCallback<DataArticleDetail>(this@ArticalDetailActivity) {
            override fun success(call: Call<BaseBean<DataArticleDetail>>, response: Response<BaseBean<DataArticleDetail>>) {
                bindDatas(response.body()!!.data)
            }

            override fun fail(call: Call<BaseBean<DataArticleDetail>>, t: Throwable) {
                ToastUtil.showToast(this@ArticalDetailActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    /**
     * Created on the first share tap and reused for later shares.
     */
    private var umShareListener: UMShareListener? = null

    /**
     * While the input panel is visible, any key press only hides it and returns false without
     * calling super, so the default handling, such as finishing on back, does not run for that
     * press.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (rl_publish_article.visibility == View.VISIBLE) {
            rl_publish_article.visibility = View.GONE
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindDatas(mDatas: DataArticleDetail) {
        Logger.d("mDatas.content")
        // The HTML passes through CommonUtils.getNewContent and is loaded with a null base URL.
        web_artical_content.loadDataWithBaseURL(null, CommonUtils.getNewContent(mDatas.content), "text/html", "utf-8", null)
        val imageViewer = ImageViewerJavascriptInterface(this@ArticalDetailActivity)
        // A new image viewer interface is bound to the WebView each time details are bound.
        imageViewer.bindWebView(web_artical_content)
        tv_artical_title.text = mDatas.title
        val authorImgUrl = mDatas.authorImgUrl
        GlideUtils.loadImageView(this@ArticalDetailActivity, authorImgUrl, riv_header_image)
        tv_artical_name.text = mDatas.author
        tv_artical_time.text = mDatas.dt
        // Replaces the intent's seq with the server's, so later requests and shares use that
        // value.
        seq = mDatas.seq
        tv_like_num.text = mDatas.praise.toString()
        tv_read_num.text = mDatas.readed + "人阅读"
        tv_evaluate_num.text = "（" + mDatas.repliedAll + "）"
        // Builds a badge on iv_message showing repliedAll, the same count shown in
        // tv_evaluate_num.
        val badge: Badge = QBadgeView(this).setBadgeGravity(Gravity.END or Gravity.TOP).bindTarget(iv_message)
        badge.setBadgeNumber(mDatas.repliedAll)
        // Only the exact string "Y" counts as collected; any other value, null included, shows the
        // uncollected icon.
        if (mDatas.myCollect == "Y") {
            iv_collect_icon.setImageResource(R.mipmap.ic_collected_icon)
            isCollectArticle = true
        } else {
            iv_collect_icon.setImageResource(R.mipmap.ic_collect_icon)
            isCollectArticle = false
        }
        // Both lists are cleared and refilled in place, then their adapters are notified, which
        // keeps the adapters bound to these same lists.
        mGuessDatas.clear()
        mGuessDatas.addAll(mDatas.guessUlike.rows)
        guessYouLikeAdapter.notifyDataSetChanged()
        commentDatas.clear()
        commentDatas.addAll(mDatas.discussInfo)
        articalCommentAdapter.notifyDataSetChanged()
    }


    /**
     * 点赞
     */
    private fun likeArticle() {
        onDialogStart()
        service.likeArticle(AppApplication.userId, seq.toString()).enqueue(object : ServerCallback<Any>(this@ArticalDetailActivity) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // Adds 1 to the displayed count without reloading. It parses the label, so it
                // relies on the label still holding the integer set by bindDatas, for example "12"
                // becomes "13".
                tv_like_num.text = ((tv_like_num.text.toString().toInt() + 1).toString())
                ToastUtil.showToast(this@ArticalDetailActivity, "点赞成功")
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@ArticalDetailActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * Dispatches by view identity. The like action checks login first and sends logged-out users
     * to LoginActivity.
     */
    override fun onClick(v: View?) {
        when (v) {
            iv_back_icon -> finish()
            iv_like -> //点赞
                if (LoginUtil.isLogin(this)) {
                    //点赞
                    likeArticle()
                } else {
                    //未登录，跳转到登录界面
                    goToActivity(LoginActivity::class.java)
                }
            iv_collect_icon -> //收藏-取消收藏
                //先判断是否已经收藏这篇文章
                if (isCollectArticle) {
                    //收藏状态，取消收藏
                    cancelCollectArticle()
                } else {
                    collectArticel()
                }
            // Opens the panel for a new comment. Clearing isReplyComment makes the publish button
            // go to evaluateArticle.
            linear_publish -> {
                rl_publish_article.visibility = View.VISIBLE
                edit_publish_content.isFocusable = true
                isReplyComment = false
                edit_publish_content.isFocusableInTouchMode = true
                edit_publish_content.requestFocus()
                SoftInputUtil.showSoftInput(this@ArticalDetailActivity, edit_publish_content)
            }
            tv_publish_article ->//发表评论
                if (!TextUtils.isEmpty(edit_publish_content.text.toString())) {
                    if (isReplyComment) {//回复评论
                        replyComment(disid, replyName, edit_publish_content.text.toString())
                    } else {
                        evaluateArticle(edit_publish_content.text.toString())
                    }
                } else {
                    ToastUtil.showToast(this@ArticalDetailActivity, "评价内容不能为空")
                }
            // Toggles the image strip and the keyboard in opposite directions, so at most one of
            // them shows, and records the state in isShowImageContainer.
            iv_image -> //显示或隐藏图片列表
                if (isShowImageContainer) {
                    listImage.visibility = View.GONE
                    SoftInputUtil.showSoftInput(this@ArticalDetailActivity, edit_publish_content)
                    isShowImageContainer = false
                } else {
                    listImage.visibility = View.VISIBLE
                    SoftInputUtil.hideSoftInput(this@ArticalDetailActivity, edit_publish_content)
                    isShowImageContainer = true
                }
            // Scrolls so the comment section heading is at the top of the scroll view.
            iv_message -> scrollView.smoothScrollTo(0, tv_evaluate_title.top)
            iv_gray_share_icon -> {
                // Stops with a toast when the check reports WeChat missing.
                if (!isInstalledWx()) {
                    ToastUtil.showToast(this, "请您先安装微信")
                    return
                }
                if (umShareListener == null) {
                    umShareListener = object : UMShareListener {
                        override fun onStart(platform: SHARE_MEDIA?) {
                        }

                        override fun onResult(platform: SHARE_MEDIA?) {
                            ToastUtil.showToast(this@ArticalDetailActivity, "分享成功")
                        }

                        override fun onCancel(platform: SHARE_MEDIA?) {
                            ToastUtil.showToast(this@ArticalDetailActivity, "分享取消")
                        }

                        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                            ToastUtil.showToast(this@ArticalDetailActivity, "分享出错")
                        }
                    }
                }
                // Opens a share board listing only WeChat. Choosing it shares a mini program card
                // whose path carries the current seq, for example seq 42 gives
                // "/findMod/pages/find_x/find_x?seq=42"; any other choice only shows a toast.
                ShareAction(this)
                        .setDisplayList(SHARE_MEDIA.WEIXIN)
                        .setShareboardclickCallback { _, share_media ->
                            when (share_media) {
                                SHARE_MEDIA.WEIXIN -> {
                                    val path = "/findMod/pages/find_x/find_x?seq=" + seq
                                    val image = UMImage(this, R.mipmap.bubugao_icon)
                                    var umMin = UMMin(path)
                                    umMin.setThumb(image)
                                    umMin.path = path
                                    umMin.title = "乐问"
                                    umMin.setUserName("YOUR_MINI_PROGRAM_ID")
                                    ShareAction(this@ArticalDetailActivity).setPlatform(share_media).setCallback(umShareListener).withMedia(umMin).share()
                                }
                                else -> ToastUtil.showToast(this, "QQ分享功能即将上线，敬请期待")
                            }
                        }.open()
            }
        }
    }

    /**
     * Tracks whether listImage is shown; starts hidden.
     */
    private var isShowImageContainer = false
    private var position = 0

    private lateinit var guessYouLikeAdapter: GuessYouLikeAdapter

    /**
     * Invariant: index 0 is the empty placeholder for the upload button, and indices 1 to size-1
     * are picked image paths.
     */
    private val imgFiles: MutableList<String> = ArrayList()

    private var commentDatas: MutableList<DiscussInfo> = ArrayList()
    private var mGuessDatas: MutableList<RowArticleDetail> = ArrayList()

    /**
     * position is the adapter position, which counts the placeholder. The range change rebinds the
     * items that moved up, for example size 4 with position 2 removed leaves size 3 and rebinds
     * range (2, 1).
     */
    override fun onItemDeleteButtonClick(v: View?, position: Int) {
        imgFiles.removeAt(position)
        commentImageRvAdapter.notifyItemRemoved(position)
        commentImageRvAdapter.notifyItemRangeChanged(position, imgFiles.size - position)
    }

    override fun onUploadButtonClick(v: View?) {
        // 第一项是上传按钮，其余为已选图片
        if (imgFiles.size < 6) {
            // v!! throws if the adapter passes a null view.
            takePhotoPopupWindow.showAtLocation(v!!, Gravity.BOTTOM, 0, 0)
        } else {
            ToastUtil.showToast(this, "最多可以上传五张")
        }
    }

    override fun onSelectImagePath(path: String) {
        // Appended after the existing images, so the new item sits at index size-1.
        imgFiles.add(path)
        commentImageRvAdapter.notifyItemInserted(imgFiles.size - 1)
    }

    /**
     * activity返回时都会触发此方法
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result is also passed to the popup, whose mListener is this activity.
        super.onActivityResult(requestCode, resultCode, data)
        takePhotoPopupWindow.onActivityResult(requestCode, resultCode, data)
    }
}
