/*
 * Shows the feedback list in a RecyclerView from a single request made when the view is set up.
 * The adapter is built over the same mutable list that the callback fills, so rows appended there
 * appear after notifyDataSetChanged. An empty result hides the list and shows the placeholder
 * layout instead. A failure shows a toast, and the loading dialog is closed in completion either
 * way.
 */
package com.bradano.bubugao.components.mine.setting

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.FeedbackRvAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataFeedback
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_list.*
import retrofit2.Call
import retrofit2.Response

/**
 * 页面-反馈
 */
class FeedbackActivity : ToolbarActivity() {

    private val service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    /**
     * Shared with feedbackRvAdapter by reference; the code here only appends to it and never
     * clears it.
     */
    private val feedbackList = mutableListOf<DataFeedback.Row>()
    private lateinit var feedbackRvAdapter: FeedbackRvAdapter

    override fun getToolBarId() = R.id.toolbar

    override fun getToolBarTitle() = resources.getString(R.string.my_feeback_text)

    override fun getLayoutId() = R.layout.activity_list

    override fun initParams(bundle: Bundle?) {
        // Must run before initViewParams, which attaches this lateinit adapter to rv.
        feedbackRvAdapter = FeedbackRvAdapter(this, R.layout.item_feedback, feedbackList)
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initViewParams() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = feedbackRvAdapter
        getFeedbackList()
    }

    private fun getFeedbackList() {
        onDialogStart()
        // A single request with the fixed arguments "0", "0" and "10"; nothing here asks for
        // further rows.
        service.getFeedbackList("0", "0", "10").enqueue(object : ServerCallback<DataFeedback>(this) {
            override fun success(call: Call<BaseBean<DataFeedback>>, response: Response<BaseBean<DataFeedback>>) {
                val rows = response.body()!!.data.rows
                // Returns before addAll, so an empty reply leaves the list and the adapter
                // untouched.
                if (rows.isEmpty()) {
                    layout_no_layout.visibility = View.VISIBLE
                    rv.visibility = View.GONE
                    return
                }
                feedbackList.addAll(rows)
                feedbackRvAdapter.notifyDataSetChanged()
            }

            override fun fail(call: Call<BaseBean<DataFeedback>>, t: Throwable) {
                ToastUtil.showToast(this@FeedbackActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }
}
