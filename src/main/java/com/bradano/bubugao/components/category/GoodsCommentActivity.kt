/*
 * Shows one goods item's comments as a paged list, filtered by one of three tabs, with
 * pull-to-refresh and load-more. initParams builds the Retrofit service and reads goods_id from
 * the intent. initViewParams wires the pull layout and tabs, binds the adapter to mDatas and then
 * requests the first page. Each request sends goodsId, type, user id, page and pageCount. The
 * success callback clears or appends rows in mDatas and advances page, and tab clicks change type,
 * restart at page 1 and restyle the tabs.
 */
package com.bradano.bubugao.components.category

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.ActivitysCommentListAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.GoodsCommentListBean
import com.bradano.bubugao.bean.RowGoodsComment
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout

import retrofit2.Call
import retrofit2.Response

class GoodsCommentActivity : ToolbarActivity(), View.OnClickListener, BaseRefreshListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_comment_activitys
    }

    override fun getToolBarId(): Int {
        return R.id.title_bar
    }

    override fun getToolBarTitle(): String {
        return "查看评论"
    }

    override fun initView(bundle: Bundle?) {
    }

    private lateinit var service: RetrofitService
    override fun initParams(bundle: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        goodsId = intent.getStringExtra("goods_id")
    }

    private lateinit var commentAdapter: ActivitysCommentListAdapter
    override fun initViewParams() {
        // initList must run before getGoodsComment, because the success callback calls
        // notifyDataSetChanged on the lateinit commentAdapter and would throw if it were not yet
        // assigned.
        findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)
        findViewById<TextView>(R.id.tv_all_comment).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_icon_comment).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_no_icon_comment).setOnClickListener(this)
        initList()
        getGoodsComment()
    }

    private fun getGoodsComment() {
        onDialogStart()
        // All values are sent as strings, and the user id is force-unwrapped, so a null id throws
        // before any request is made.
        service.getGoodsComment(
            goodsId,
            type.toString(),
            AppApplication.getUserId()!!,
            page.toString(),
            pageCount.toString()
        )
            .enqueue(object : ServerCallback<GoodsCommentListBean>(this@GoodsCommentActivity) {
                @SuppressLint("SetTextI18n")
                override fun success(
                    call: Call<BaseBean<GoodsCommentListBean>>,
                    response: Response<BaseBean<GoodsCommentListBean>>
                ) {
                    // The total label is only written while type is 0, so it keeps showing the
                    // all-comments count while the image and no-image tabs are selected.
                    if (type == 0)
                        findViewById<TextView>(R.id.tv_all_evaluate_num).text =
                            "(" + response.body()!!.data.total + ")"
                    // page is 1 on the first load, on pull-to-refresh and after a tab switch, so
                    // those loads replace the rows while later pages append to them.
                    if (page == 1) {
                        mDatas!!.clear()
                    }
                    mDatas!!.addAll(response.body()!!.data.rows)
                    // The empty placeholder depends on the merged list, not on this response, so
                    // an empty later page does not show it.
                    findViewById<View>(R.id.layout_no_layout).visibility =
                        if (mDatas!!.size == 0)
                            View.VISIBLE
                        else
                            View.GONE
                    // A page shorter than pageCount is taken as the last one, but the toast
                    // appears only past page 1. For example, with pageCount 10, page 3 returning 4
                    // rows shows the toast and page becomes 4.
                    if (response.body()!!.data.rows.size < pageCount) {
                        if (page > 1)
                            ToastUtil.showToast(
                                this@GoodsCommentActivity,
                                getString(R.string.txt_nothing_tips)
                            )
                    }
                    // page advances after every successful response, including a short last page,
                    // and loadMore depends on this because it never sets page itself.
                    page++
                    commentAdapter!!.notifyDataSetChanged()
                    // Both indicators are finished because the same callback serves refresh and
                    // load-more, and only one of them is active.
                    findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
                    findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<GoodsCommentListBean>>, t: Throwable) {
                    ToastUtil.showToast(this@GoodsCommentActivity, t.message)
                    findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
                    findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                    onDialogEnd()
                }

                // completion repeats the indicator and dialog cleanup of success and fail.
                override fun completion() {
                    findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
                    findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                    onDialogEnd()
                }
            })
    }

    /**
     * Success mutates this list in place with clear and addAll, and it is the list passed to the
     * adapter in initList, so it is not reassigned.
     */
    private var mDatas = mutableListOf<RowGoodsComment>()
    private fun initList() {
        commentAdapter =
            ActivitysCommentListAdapter(
                this@GoodsCommentActivity,
                R.layout.item_comment_activitys,
                mDatas!!
            )
        val list = findViewById<RecyclerView>(R.id.listComment)
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = commentAdapter
    }

    override fun loadMore() {
        getGoodsComment()
    }

    override fun refresh() {
        // Resetting page makes the success callback clear mDatas before adding the new rows.
        page = 1
        getGoodsComment()
    }

    private var goodsId: String = ""
    private var type = 0 //0:全部评价；1：有图评价；2：无图评价
    private var page = 1
    private var pageCount = 10
    /**
     * Each branch compares v with the view looked up by id, and any other view is ignored. refresh
     * starts the request before selectTab restyles the tabs.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.tv_all_comment) -> {
                type = 0
                refresh()
                selectTab(findViewById<TextView>(R.id.tv_all_comment))
            }
            findViewById<TextView>(R.id.tv_icon_comment) -> {
                type = 1
                refresh()
                selectTab(findViewById<TextView>(R.id.tv_icon_comment))
            }
            findViewById<TextView>(R.id.tv_no_icon_comment) -> {
                type = 2
                refresh()
                selectTab(findViewById<TextView>(R.id.tv_no_icon_comment))
            }
            else -> {
            }
        }
    }

    // 选中tab
    private fun selectTab(view: TextView) {
        // All three tabs are reset to the grey style before the chosen one is highlighted, so only
        // the clicked tab looks selected.
        findViewById<TextView>(R.id.tv_all_comment).setBackgroundResource(R.drawable.selector_btn_eeeeee)
        findViewById<TextView>(R.id.tv_all_comment).setTextColor(Color.parseColor("#7a7a7a"))
        findViewById<TextView>(R.id.tv_icon_comment).setBackgroundResource(R.drawable.selector_btn_eeeeee)
        findViewById<TextView>(R.id.tv_icon_comment).setTextColor(Color.parseColor("#7a7a7a"))
        findViewById<TextView>(R.id.tv_no_icon_comment).setBackgroundResource(R.drawable.selector_btn_eeeeee)
        findViewById<TextView>(R.id.tv_no_icon_comment).setTextColor(Color.parseColor("#7a7a7a"))
        view.setBackgroundResource(R.drawable.selector_btn_1fd781)
        view.setTextColor(Color.parseColor("#ffffff"))
    }
}
