/*
 * Lets a user rate an order, write a comment, attach images and submit them. The text and score go
 * out first through commentOrder. If any images were picked, the meta message of that response is
 * used as the id for a second, multipart upload. exitComment runs only after the last request in
 * that chain succeeds. imgFiles is shared with the grid adapter: index 0 holds an empty entry and
 * picked paths follow it, so each add or delete is followed by the matching notify call.
 * initParams must run before initViewParams, which reads the adapter that initParams creates.
 */
package com.bradano.bubugao.components.mine.comment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.CommentImageRvAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.components.mine.order.OrderListActivity
import com.bradano.bubugao.config.OrderStatus
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.popupwindow.TakePhotoPopupWindow
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.ratingbar.RatingBar
import kotlinx.android.synthetic.main.activity_publish_comment.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.util.ArrayList

class PublishCommentActivity : ToolbarActivity(), View.OnClickListener,
        CommentImageRvAdapter.OnItemDeleteButtonClickListener, CommentImageRvAdapter.OnUploadButtonClickListener,
        TakePhotoPopupWindow.OnCallBackImagePathListener {

    private lateinit var commentImageRvAdapter: CommentImageRvAdapter
    private lateinit var takePhotoPopupWindow: TakePhotoPopupWindow
    private lateinit var bookingNO: String
    private var orderStatus: Int = 0
    /**
     * Sent as text with the comment; stays 5 unless the rating bar reports a change.
     */
    private var score=5

    private val imgFiles = ArrayList<String>()
    private val service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    /**
     * A single event object, filled in and posted again on each exitComment call.
     */
    private val busEvent = BusEvent()
    override fun getToolBarTitle(): String {
        return resources.getString(R.string.publish_comment_text)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        bookingNO = intent.getStringExtra("bookingNo")
        orderStatus = intent.getIntExtra("order_status",0)
        // Adds an empty first entry, so picked images start at index 1 and a size above 1 means at
        // least one image was chosen.
        imgFiles.add("")
        commentImageRvAdapter = CommentImageRvAdapter(this, R.layout.item_publish_comment_image, imgFiles)
        commentImageRvAdapter.setUploadListener(this)
        commentImageRvAdapter.setItemDeleteListener(this)
    }

    override fun initViewParams() {
        rv_pic.layoutManager = GridLayoutManager(this, 5)
        rv_pic.adapter = commentImageRvAdapter
        ratingbar.setInitCount()
        ratingbar.setOnRatingChangeListener(object : RatingBar.OnRatingChangeListener {
            override fun onRatingChange(ratingCount: Float) {
                // Offset by one and truncated: a reported count of 2.0 gives score 3, and 2.5 also
                // gives 3.
                score = ratingCount.toInt() + 1
            }
        })
        tv_publish_comment.setOnClickListener(this)
        takePhotoPopupWindow = TakePhotoPopupWindow(this, R.layout.layout_popupwindow)
        //设置剪切类型
        takePhotoPopupWindow.clipType = TakePhotoPopupWindow.CLIP_TYPE_RECTANGLE
        takePhotoPopupWindow.mListener = this
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_publish_comment
    }

    override fun getToolBarId(): Int {
        return R.id.toolBar
    }

    private fun commitOrderComment() {
        val content = et_content.text.toString()
        val commentContent = content.trim()
        // Whitespace-only input is rejected before any dialog opens or any request starts.
        if (TextUtils.isEmpty(commentContent)){
            ToastUtil.showToast(this,"请输入评论内容！")
            return
        }
        onDialogStart()
        val commentOrder = service.commentOrder(bookingNO, "0", "${score}", commentContent)
        commentOrder.enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                onDialogEnd()
                //上传图片
                if (imgFiles.size > 1) {
                    // The meta message of the comment response is reused as the order id for the
                    // image upload.
                    val orderId = response.body()!!.meta.msg
                    uploadImgs(orderId)
                } else {
                    ToastUtil.showToast(this@PublishCommentActivity, "评论成功，等待管理员审核")
                    exitComment()
                }
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                onDialogEnd()
                ToastUtil.showToast(this@PublishCommentActivity, t.message)
            }

            override fun completion() {

            }
        })
    }

    private fun exitComment(){
        busEvent.mTarget = "update_order_list"
        // The message is the ordinal of WAIT_TO_COMMENT, not the status this screen was opened
        // with.
        busEvent.mMsg = OrderStatus.WAIT_TO_COMMENT.ordinal

        EventBusManager.getInstance().post(busEvent)
        // Navigation waits 1000 ms after the event is posted. Statuses above 4 map to type 0, so
        // status 3 opens type 3 and status 6 opens type 0. CLEAR_TOP brings back an existing
        // OrderListActivity instance if one is in the task.
        Handler().postDelayed({
            startActivity(
                Intent(this@PublishCommentActivity,OrderListActivity::class.java)
                        .putExtra("type", if (orderStatus > 4) 0 else orderStatus)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }, 1000)
    }
    private fun uploadImgs(orderId: String) {
        val builder = MultipartBody.Builder()
        // Starts at 1 to skip the empty entry. The first image gets key ufile112, the second
        // ufile212.
        for (x in 1 until  imgFiles.size) {
            addImageFile(builder, "ufile${x}12", imgFiles[x])
        }
        val parts = builder.build().parts()
        val call = service.uploadCommentImg(orderId, "1", parts)
        call.enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(this@PublishCommentActivity, "评论成功")
                exitComment()
            }

            // The comment text was already accepted by this point; a failed upload only shows a
            // toast, and the activity stays open.
            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@PublishCommentActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })

    }

    private fun addImageFile(builder: MultipartBody.Builder, key: String, path: String) {
        val file = File(path)
        // Every part is declared image/jpeg, whatever the file's extension, and the part's
        // filename is the file's own name.
        val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
        builder.addFormDataPart(key, file.name, requestBody)
    }

    override fun onUploadButtonClick(view: View?) {

        takePhotoPopupWindow.showAtLocation(ll_publish_comment, Gravity.BOTTOM, 0, 0)
    }

    override fun onItemDeleteButtonClick(view: View?, position: Int) {
        imgFiles.removeAt(position)
        commentImageRvAdapter.notifyItemRemoved(position)
        // Items after the removed one are rebound with their new positions. For example, with size
        // 4, deleting position 2 leaves size 3 and refreshes the range starting at 2 with count 1.
        commentImageRvAdapter.notifyItemRangeChanged(position, imgFiles.size - position)
    }

    /**
     * Only the publish button is registered with this listener here, so any click submits the
     * comment.
     */
    override fun onClick(v: View?) {
        commitOrderComment()
    }

    override fun onSelectImagePath(path: String) {
        imgFiles.add(path)
        // The new path is always appended, so the inserted position is the last index.
        commentImageRvAdapter.notifyItemInserted(imgFiles.size - 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the popup window. As this activity is its listener, chosen
        // paths come back through onSelectImagePath.
        takePhotoPopupWindow.onActivityResult(requestCode, resultCode, data)
    }
}
