/*
 * Screen for filing a complaint or feedback entry: the user picks a question type from a bottom
 * dialog, types the content and a contact, and may attach up to three pictures. Picked pictures
 * are kept as local paths in mPicArray. On commit, each one is uploaded in order and its returned
 * URL is appended to mPicUrl, so both lists line up by index, before the feedback is posted with
 * the URLs. Station info fetched at startup supplies the phone number dialed from the contact row
 * and the image shown in the QR popup.
 */
package com.bradano.bubugao.components.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.DataStationInfo
import com.bradano.bubugao.bean.request.FeedbackReq
import com.bradano.bubugao.dialog.ChoiceQuestionTypeBottomDialog
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.popupwindow.TakePhotoPopupWindow
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.PermissionUtils
import com.bradano.bubugao.utils.ScreenUtils
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_feedback2.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import java.io.File

/**
 * Acts as its own click listener, question-type dialog listener and picture-popup callback, so all
 * of these route back into the fields below.
 */
class Feedback2Activity : ToolbarActivity(), View.OnClickListener,
    ChoiceQuestionTypeBottomDialog.Listener, TakePhotoPopupWindow.OnCallBackImagePathListener {

    /**
     * The `!!` throws at construction if RetrofitUtils.getInstance() returns null.
     */
    private val mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

    private lateinit var mChoiceQueTypeDialog: ChoiceQuestionTypeBottomDialog
    /**
     * 0 means no type chosen yet, and checkCommitBtnState keeps the submit button disabled while
     * it is 0.
     */
    private var mFeedbackType = 0

    //留言 图片和url文件地址
    private val mPicArray = ArrayList<String>()
    /**
     * Entry i is the uploaded URL of mPicArray[i], and its size is the index of the next picture
     * to upload, so a removal must hit both lists at the same index.
     */
    private val mPicUrl = ArrayList<String>()
    private lateinit var mPicChoicePopupWindow: TakePhotoPopupWindow

    /**
     * Stays null until getStationInfo succeeds, so tapping the contact row does nothing before
     * then.
     */
    private var mContactInfo: DataStationInfo? = null
    /**
     * Created only in initQrPop after station info arrives, so a tvGetCode tap before that does
     * nothing.
     */
    private var qrCodePop: PopupWindow? = null


    override fun initViewParams() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback2
    }

    override fun getToolBarId(): Int {
        return R.id.layout_toolbar
    }

    override fun getToolBarTitle(): String {
        return "投诉反馈"
    }


    override fun initParams(savedInstanceState: Bundle?) {
        getStationInfo()
        mChoiceQueTypeDialog = ChoiceQuestionTypeBottomDialog()

        // Picked or taken images come back through onSelectImagePath, because mListener is set to
        // this activity.
        mPicChoicePopupWindow = TakePhotoPopupWindow(this, R.layout.layout_popupwindow).apply {
            clipType = TakePhotoPopupWindow.CLIP_TYPE_RECTANGLE
            mListener = this@Feedback2Activity
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        llSelectQuestionType.setOnClickListener(this)
        tvCommit.setOnClickListener(this)
        llContactPhone.setOnClickListener(this)
        tvGetCode.setOnClickListener(this)

        ivPic1.setOnClickListener(this)
        ivPic2.setOnClickListener(this)
        ivPic3.setOnClickListener(this)
        ivClose1.setOnClickListener(this)
        ivClose2.setOnClickListener(this)
        ivClose3.setOnClickListener(this)

        etQuestionContent.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(mutable: Editable?) {
                tvQuestionWordCount.text = "${mutable.toString().length}/200"
                // Re-checked on every edit so the submit button follows the field contents.
                checkCommitBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etContactWay.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(mutable: Editable?) {
                checkCommitBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the popup can finish its camera or gallery flow and then report the path
        // through onSelectImagePath.
        mPicChoicePopupWindow.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View?) {
        when (view) {
            llSelectQuestionType -> {
                mChoiceQueTypeDialog.show(this, this)
            }
            tvCommit -> {

                // The progress state opened here is ended by onDialogEnd, either in a failed
                // upload or in the commit request's completion.
                onDialogStart()
                uploadAndCommit()
            }
            llContactPhone -> {
                mContactInfo?.apply {
                    // a0010101.cvalue is passed to dial as the phone number; the block is skipped
                    // while mContactInfo is null.
                    PermissionUtils.dial(this@Feedback2Activity, a0010101.cvalue)
                }

            }
            tvGetCode -> {
                qrCodePop?.apply {
                    showAtLocation(
                        layout_toolbar.parent as View, Gravity.CENTER, 0, 0
                    )
                }
            }


            ivPic1 -> {
                // Slot n opens the picker only while fewer than n pictures exist, so tapping a
                // slot that already shows a photo does nothing.
                if (mPicArray.size > 0) return
                mPicChoicePopupWindow.showAtLocation(
                    layout_toolbar.parent as View, Gravity.BOTTOM, 0, 0
                )
            }
            ivPic2 -> {
                if (mPicArray.size > 1) return
                mPicChoicePopupWindow.showAtLocation(
                    layout_toolbar.parent as View, Gravity.BOTTOM, 0, 0
                )
            }
            ivPic3 -> {
                if (mPicArray.size > 2) return
                mPicChoicePopupWindow.showAtLocation(
                    layout_toolbar.parent as View, Gravity.BOTTOM, 0, 0
                )
            }
            ivClose1 -> {
                // An empty slot just hides its stray close button.
                if (mPicArray.size < 1) {
                    ivClose1.visibility = View.GONE
                    return
                }
                // Removal shifts later pictures left, and onPicChanged redraws the slots. The URL
                // is removed only if this picture was already uploaded. Example: pictures [A,B,C]
                // with mPicUrl [uA,uB] after a failed third upload; closing slot 2 leaves [A,C]
                // and [uA], so the next commit uploads C as index 1.
                mPicArray.removeAt(0)
                if (mPicUrl.size >= 1) {
                    mPicUrl.removeAt(0)
                }

                onPicChanged()
            }
            ivClose2 -> {
                if (mPicArray.size < 2) {
                    ivClose2.visibility = View.GONE
                    return
                }
                mPicArray.removeAt(1)
                if (mPicUrl.size >= 2) {
                    mPicUrl.removeAt(1)
                }

                onPicChanged()

            }
            ivClose3 -> {
                if (mPicArray.size < 3) {
                    ivClose3.visibility = View.GONE
                    return
                }
                mPicArray.removeAt(2)
                if (mPicUrl.size >= 3) {
                    mPicUrl.removeAt(2)
                }
                onPicChanged()
            }
        }
    }

    /**
     * Called by the bottom dialog; the stored type goes into the request as a string.
     */
    override fun onConfirmClickListener(type: Int, content: String) {
        mFeedbackType = type
        tvQuestionType.text = content

        checkCommitBtnState()
    }

    override fun onSelectImagePath(path: String) {
        Logger.d("选择的图片:$path")

        // A fourth selection is silently dropped.
        if (mPicArray.size < 3) {
            mPicArray.add(path)
            onPicChanged()
        }
    }


    /**
     * Enabled only if a type is set and both content and contact are non-blank after trimming.
     */
    private fun checkCommitBtnState(){
        if (mFeedbackType == 0) {
            tvCommit.isEnabled = false
            return
        }
        if (etQuestionContent.text.trim().isEmpty()) {
            tvCommit.isEnabled = false
            return
        }
        if (etContactWay.text.trim().isEmpty()) {
            tvCommit.isEnabled = false
            return
        }
        tvCommit.isEnabled = true
    }

    private fun commitFeedback() {
        // The request nests FeedbackReq under the key "faqComplaint". `userId!!` throws if no user
        // id is set. fileUrls joins the URLs with commas, e.g. "u1,u2", or is null when nothing
        // was uploaded.
        val body = BaseRequest<Any>(
            map = mapOf(
                "faqComplaint" to FeedbackReq(
                    userId = AppApplication.userId!!,
                    mobile = etContactWay.text.trim().toString(),
                    type = mFeedbackType.toString(),
                    content = etQuestionContent.text.trim().toString(),
                    fileUrls = if (mPicUrl.size > 0)
                        mPicUrl.joinToString(",")
                    else null
                )
            )
        )
        mApi.postFeedback(body)
            .enqueue(object : ServerCallback<Any>(this) {
                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    showToast("${t.message}")
                }

                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    // The activity closes only on success; on failure the form stays filled for
                    // another try.
                    showToast("反馈成功")
                    finish()
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    private fun getStationInfo() {
        mApi.getStationInfo("0")
            .enqueue(object : ServerCallback<DataStationInfo>(this) {
                override fun fail(call: Call<BaseBean<DataStationInfo>>, t: Throwable) {

                }

                override fun success(call: Call<BaseBean<DataStationInfo>>, response: Response<BaseBean<DataStationInfo>>) {
                    // `body()!!` throws if the response has no body; the QR popup is built only
                    // after this assignment.
                    mContactInfo = response.body()!!.data
                    initQrPop()
                }

                override fun completion() {

                }

            })
    }

    private fun initQrPop(){
        qrCodePop = PopupWindow(this).apply {
            contentView =
                LayoutInflater.from(this@Feedback2Activity).inflate(R.layout.layout_qrcode, null)

            isFocusable = true

        }

        // a0010102.cvalue is loaded as the image into the popup's iv_qrcode view.
        val url = mContactInfo!!.a0010102.cvalue
        GlideUtils.loadImageView(
            this,
            url,
            qrCodePop!!.contentView.findViewById<View>(R.id.iv_qrcode) as ImageView
        )

    }

    @SuppressLint("SetTextI18n")
    private fun onPicChanged() {
        // Filled slots show their photo and close button, and the next slot shows the add icon
        // with 15dp padding. Example: with one picture, slot 1 has the photo and a close button,
        // slot 2 has the add icon and slot 3 is hidden; with three pictures there is no add slot.
        tvQuestionPicCount.text = "${mPicArray.size}/3"
        if (mPicArray.size >= 3) {
            ivPic1.visibility = View.VISIBLE
            ivPic2.visibility = View.VISIBLE
            ivPic3.visibility = View.VISIBLE
            ivClose1.visibility = View.VISIBLE
            ivClose2.visibility = View.VISIBLE
            ivClose3.visibility = View.VISIBLE
            GlideUtils.loadImageView(this, mPicArray[0], ivPic1)
            GlideUtils.loadImageView(this, mPicArray[1], ivPic2)
            GlideUtils.loadImageView(this, mPicArray[2], ivPic3)
            setPadding(ivPic1, 0f)
            setPadding(ivPic2, 0f)
            setPadding(ivPic3, 0f)

        } else if (mPicArray.size == 2) {
            ivPic1.visibility = View.VISIBLE
            ivPic2.visibility = View.VISIBLE
            ivPic3.visibility = View.VISIBLE
            ivClose1.visibility = View.VISIBLE
            ivClose2.visibility = View.VISIBLE
            ivClose3.visibility = View.GONE
            GlideUtils.loadImageView(this, mPicArray[0], ivPic1)
            GlideUtils.loadImageView(this, mPicArray[1], ivPic2)
            ivPic3.setImageResource(R.mipmap.icon_add_pic_to_upload)
            setPadding(ivPic1, 0f)
            setPadding(ivPic2, 0f)
            setPadding(ivPic3, 15f)

        } else if (mPicArray.size == 1) {
            ivPic1.visibility = View.VISIBLE
            ivPic2.visibility = View.VISIBLE
            ivPic3.visibility = View.GONE
            ivClose1.visibility = View.VISIBLE
            ivClose2.visibility = View.GONE
            ivClose3.visibility = View.GONE
            GlideUtils.loadImageView(this, mPicArray[0], ivPic1)
            ivPic2.setImageResource(R.mipmap.icon_add_pic_to_upload)
            setPadding(ivPic1, 0f)
            setPadding(ivPic2, 15f)

        } else if (mPicArray.size == 0) {

            ivPic1.visibility = View.VISIBLE
            ivPic2.visibility = View.GONE
            ivPic3.visibility = View.GONE
            ivClose1.visibility = View.GONE
            ivClose2.visibility = View.GONE
            ivClose3.visibility = View.GONE
            ivPic1.setImageResource(R.mipmap.icon_add_pic_to_upload)
            setPadding(ivPic1, 15f)
        }
    }

    private fun setPadding(view: View, dp: Float) {
        // Converts dp to pixels and applies it on all four sides; 0 lets a photo fill its slot,
        // while 15 insets the add icon.
        val padding = ScreenUtils.dp2px(this, dp)
        view.setPadding(padding, padding, padding, padding)
    }

    // Uploads the pictures one at a time, then commits the feedback once all are uploaded
    private fun uploadAndCommit() {
        // Base case of the recursion: commit when there are no pictures or all are uploaded.
        // Because the next index is mPicUrl.size, a retry after a failed upload skips pictures
        // already uploaded. Example: with three pictures, calls upload indexes 0, 1 and 2, and the
        // fourth call commits.
        if (mPicArray.size == 0 || mPicUrl.size >= mPicArray.size) {
            commitFeedback()
        } else {
            val builder = MultipartBody.Builder()
            val file = File(mPicArray[mPicUrl.size])
            val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)

            builder.addFormDataPart("imgFile", file.name, body)
            // The picture travels as part "imgFile", along with a fixed "type" field.
            builder.addFormDataPart("type", "208")

            mApi.commonUploadPic(builder.build().parts())
                .enqueue(object : ServerCallback<Map<String, String>>(this) {
                    override fun fail(call: Call<BaseBean<Map<String, String>>>, t: Throwable) {
                        showToast("${t.message}")
                        // A failure stops the chain; the URLs gathered so far are kept for the
                        // next tap on submit.
                        onDialogEnd()
                    }

                    override fun success(
                        call: Call<BaseBean<Map<String, String>>>,
                        response: Response<BaseBean<Map<String, String>>>
                    ) {
                        // The URL is read from the "qnUrl" key, and `!!` throws if the body or key
                        // is missing. Each success triggers the next upload or, once all are
                        // uploaded, the commit.
                        val url = response.body()!!.data["qnUrl"]!!
                        mPicUrl.add(url)
                        uploadAndCommit()
                    }

                    override fun completion() {
                    }
                })
        }
    }
}
