/*
 * Shows the help-center questions for one category on a toolbar screen. The category arrives as
 * the "type" intent extra. It picks the toolbar title and is sent as the group in one request for
 * questions. Returned rows are appended to a list that the adapter was built with; an empty result
 * swaps the list for a no-content layout. initParams must run before initViewParams, because the
 * lateinit adapter is assigned there.
 */
package com.bradano.bubugao.components.mine.setting

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.HelpCenterQuestionRvAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataQuestion
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_list.*
import retrofit2.Call
import retrofit2.Response

class QuestionActivity : ToolbarActivity() {

    private val service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

    private lateinit var helpCenterQuestionAdapter: HelpCenterQuestionRvAdapter
    /**
     * Passed to the adapter in initParams; rows are only added here on a successful, non-empty
     * response.
     */
    private val questionList = mutableListOf<DataQuestion.Row>()
    private var page = 1
    private var pageCount = "10"
    /**
     * Default category, replaced in initParams by the "type" intent extra.
     */
    private var grp = "1"

    override fun getLayoutId() = R.layout.activity_list

    // resource id of the toolbar view
    override fun getToolBarId() = R.id.toolbar

    /**
     * A category matching none of the four ServiceCenterActivity constants gets the refund-rule
     * title.
     */
    override fun getToolBarTitle(): String = when (grp) {
        ServiceCenterActivity.QUESTION_BOOK -> resources.getString(R.string.book_problem_text)
        ServiceCenterActivity.QUESTION_COURSE -> resources.getString(R.string.course_problem_text)
        ServiceCenterActivity.QUESTION_ACCOUNT -> resources.getString(R.string.account_problem_text)
        ServiceCenterActivity.QUESTION_BUY -> resources.getString(R.string.purchase_consultant_text)
        else -> resources.getString(R.string.refund_rule_text)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        grp = intent.getStringExtra("type")
        helpCenterQuestionAdapter =
            HelpCenterQuestionRvAdapter(this, R.layout.item_help_center_question, questionList)
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = helpCenterQuestionAdapter
        getQuestionList()
    }

    private fun getQuestionList() {
        // Sends the category, two "0" strings and pageCount; the list is requested once per screen
        // setup.
        service.getQuestionList(grp, "0", "0", pageCount)
            .enqueue(object : ServerCallback<DataQuestion>(this) {

                override fun completion() {
                }

                override fun success(call: Call<BaseBean<DataQuestion>>, response: Response<BaseBean<DataQuestion>>) {
                    // An empty rows list shows layout_no_layout, hides the recycler view and
                    // returns, so the adapter is not refreshed.
                    if (response.body()!!.data.rows.isEmpty()) {
                        layout_no_layout.visibility = View.VISIBLE
                        rv.visibility = View.GONE
                        return
                    }
                    questionList.addAll(response.body()!!.data.rows)
                    helpCenterQuestionAdapter.notifyDataSetChanged()
                }

                override fun fail(call: Call<BaseBean<DataQuestion>>, t: Throwable) {
                    // On failure only a toast with the throwable's message is shown; the list
                    // stays as it was.
                    ToastUtil.showToast(this@QuestionActivity, t.message)
                }

            })
    }

}
