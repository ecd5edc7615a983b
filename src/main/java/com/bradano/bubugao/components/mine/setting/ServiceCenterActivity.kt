/*
 * Builds a service-center screen with a list of recommended questions, category shortcuts, a dial
 * button and a popup showing a QR image. initParams must run before initViewParams, because
 * initViewParams attaches the adapter created there. initViewParams then sets the click listeners,
 * builds the popup and calls loadData, which starts two asynchronous requests. The station-info
 * reply supplies the phone number and the QR image, and only then gives the dial and WeChat
 * buttons their listeners. The question reply appends rows to the list the adapter shares and
 * refreshes it.
 */
package com.bradano.bubugao.components.mine.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.HelpCenterQuestionRvAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataQuestion
import com.bradano.bubugao.bean.DataStationInfo
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.PermissionUtils
import com.bradano.bubugao.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_service_center.*

import retrofit2.Call
import retrofit2.Response

/**
 * 1我对图书内容有疑问  2我对课程内容有疑问
 * 3账户问题  4购买咨询  5退款规则
 */
class ServiceCenterActivity : ToolbarActivity(), View.OnClickListener {
    /**
     * The non-null assertion throws during construction if RetrofitUtils.instance is null.
     */
    private val service = RetrofitUtils.instance!!.create(RetrofitService::class.java)
    private var page = 1
    /**
     * Sent as the fourth argument of getQuestionList, in string form.
     */
    private var pageCount = "10"
    /**
     * The group sent with the question request; no shown code changes it from RECOMMEND_ARTICLE.
     */
    private var grp = RECOMMEND_ARTICLE

    /**
     * Codes 1 to 5 are sent to QuestionActivity as the "type" extra, one per category shortcut; 6
     * is used here only as the group for the recommended list.
     */
    companion object {
        const val QUESTION_BOOK = "1"
        const val QUESTION_COURSE = "2"
        const val QUESTION_ACCOUNT = "3"
        const val QUESTION_BUY = "4"
        const val QUESTION_REFUND = "5"
        const val RECOMMEND_ARTICLE="6"
    }

    /**
     * The adapter holds this same list. Rows are appended and never cleared, so calling
     * getQuestionList a second time would add the same rows again.
     */
    private val questionList = mutableListOf<DataQuestion.Row>()
    private lateinit var helpCenterQuestionAdapter: HelpCenterQuestionRvAdapter
    /**
     * Assigned only in setupView. tv_consultant gets its listener in that same method, so dialing
     * can happen only after the station info arrives.
     */
    private lateinit var phone: String
    private lateinit var wechatPopup: PopupWindow
    private lateinit var qrcodeImageView: ImageView
    override fun getLayoutId(): Int {
        return R.layout.activity_service_center
    }

    // toolbar view id
    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.service_center_text)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun loadData() {
        getStationInfo()
        getQuestionList()
    }


    override fun initParams(savedInstanceState: Bundle?) {
        helpCenterQuestionAdapter =
                HelpCenterQuestionRvAdapter(
                    this,
                    R.layout.item_help_center_question,
                    questionList
                )
    }

    override fun initViewParams() {
        tv_book_problem.setOnClickListener(this)
        tv_course_problem.setOnClickListener(this)
        tv_contact_us.setOnClickListener(this)
        tv_account_problem.setOnClickListener(this)
        tv_purchase_consultant.setOnClickListener(this)
        tv_refund_rule.setOnClickListener(this)
        tv_feedback.setOnClickListener(this)
        //设置问题列表
        rv_question.layoutManager = LinearLayoutManager(this)
        rv_question.adapter = helpCenterQuestionAdapter
        // Runs before loadData so that qrcodeImageView is already set when the station-info reply
        // reaches setupView.
        initWechatPopup()
        loadData()
    }

    private fun initWechatPopup() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.layout_qrcode, null)
        qrcodeImageView = contentView.findViewById(R.id.iv_qrcode)
        wechatPopup = PopupWindow(this)
        wechatPopup.contentView = contentView
        // A focusable popup receives key input, such as back, while it is shown.
        wechatPopup.isFocusable = true
    }

    private fun setupView(info: DataStationInfo) {
        tv_consultant.setOnClickListener(this)
        tv_wechat.setOnClickListener(this)
        // The phone number is the cvalue of a0010101, and the image source handed to GlideUtils is
        // the cvalue of a0010102.
        phone = info.a0010101.cvalue
        GlideUtils.loadImageView(this, info.a0010102.cvalue, qrcodeImageView)
    }

    override fun onClick(view: View?) {
        when (view) {
            tv_book_problem -> {
                startActivity(Intent(this, QuestionActivity::class.java).putExtra("type", QUESTION_BOOK))
            }
            tv_course_problem -> {
                startActivity(Intent(this, QuestionActivity::class.java).putExtra("type", QUESTION_COURSE))
            }
            // Both entries open the same suggestion screen.
            tv_contact_us, tv_feedback -> {
                startActivity(Intent(this, SuggestionActivity::class.java))
            }
            tv_account_problem -> {
                startActivity(Intent(this, QuestionActivity::class.java).putExtra("type", QUESTION_ACCOUNT))
            }
            tv_purchase_consultant -> {
                startActivity(Intent(this, QuestionActivity::class.java).putExtra("type", QUESTION_BUY))
            }
            tv_refund_rule -> {
                startActivity(Intent(this, QuestionActivity::class.java).putExtra("type", QUESTION_REFUND))
            }
            tv_consultant -> {
                PermissionUtils.dial(this,phone)
            }
            tv_wechat->{
                // The popup is centred over the root view, with no offset.
                wechatPopup.showAtLocation(activity_service_center, Gravity.CENTER,0,0)
            }

        }
    }

    private fun getQuestionList() {
        // The two "0" arguments are fixed, and only grp and pageCount vary.
        service.getQuestionList(grp,"0","0",pageCount).enqueue(object : ServerCallback<DataQuestion>(this) {
            override fun success(call: Call<BaseBean<DataQuestion>>, response: Response<BaseBean<DataQuestion>>) {
                // The assertion throws if the response body is null; the list grows by whatever
                // rows the server returns.
                questionList.addAll(response.body()!!.data.rows)
                helpCenterQuestionAdapter.notifyDataSetChanged()
            }

            override fun fail(call: Call<BaseBean<DataQuestion>>, t: Throwable) {
                ToastUtil.showToast(this@ServiceCenterActivity,t.message)
            }

            // Left empty because this request starts no loading dialog.
            override fun completion() {
            }

        })
    }

    private fun getStationInfo() {
        // Opens the loading dialog, which completion closes whether the request succeeds or fails.
        onDialogStart()
        service.getStationInfo("0").enqueue(object : ServerCallback<DataStationInfo>(this) {
            override fun success(call: Call<BaseBean<DataStationInfo>>, response: Response<BaseBean<DataStationInfo>>) {
                // Hands the reply to setupView, which sets the phone number, loads the QR image
                // and enables the dial and WeChat buttons.
                setupView(response.body()!!.data)

            }

            override fun fail(call: Call<BaseBean<DataStationInfo>>, t: Throwable) {
                // On failure setupView never runs, so the dial and WeChat buttons stay without
                // listeners.
                ToastUtil.showToast(this@ServiceCenterActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }


}
