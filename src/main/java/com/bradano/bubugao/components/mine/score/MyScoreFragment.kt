/*
 * Shows one tab's paged list of score records for the signed-in user, with pull-to-refresh and
 * load-more. getInstance stores the tab's type in the arguments. initParams reads that type back,
 * wires the adapter to scoreList and requests page 1. refresh and loadMore only change page and
 * call getMyScoreList again. The success callback reads page to decide whether to replace or
 * extend scoreList, so page must still hold the requested number when the response arrives.
 */
package com.bradano.bubugao.components.mine.score

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.MyScoreRvAdapter
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.MyScoreList
import com.bradano.bubugao.bean.MyScoreListBean
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import kotlinx.android.synthetic.main.fragment_recycler_list.*
import retrofit2.Call
import retrofit2.Response

class MyScoreFragment : BaseFragment(), BaseRefreshListener {

    private lateinit var service: RetrofitService
    private lateinit var type: String
    /**
     * One-based page number sent to the server; page 1 means the list is replaced rather than
     * extended.
     */
    private var page: Int = 1
    /**
     * Page size sent with every request, and also the threshold used for the no-more-data toast.
     */
    private var pageCount: Int = 10
    /**
     * The adapter holds this same list, so it is changed in place and never reassigned after
     * initList.
     */
    private var scoreList: MutableList<MyScoreList> = mutableListOf()
    private lateinit var myScoreRvAdapter: MyScoreRvAdapter

    companion object {
        fun getInstance(type: String): MyScoreFragment {
            return MyScoreFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initViewParams() {

    }

    override fun initParams(bundle: Bundle?) {
        pullLayout.setRefreshListener(this)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // Both !! throw unless the fragment was made through getInstance, the only code here that
        // sets the type argument.
        type = arguments!!.getString("type")!!
        initList()
        getMyScoreList()
    }

    private fun initList() {
        myScoreRvAdapter = MyScoreRvAdapter(context!!, R.layout.item_my_score, scoreList)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = myScoreRvAdapter
    }

    private fun getMyScoreList() {
        onDialogStart()
        service.getMyScoreList(AppApplication.getUserId()!!, type, page.toString(), pageCount.toString())
            .enqueue(object : ServerCallback<MyScoreListBean>(context!!) {
                override fun success(call: Call<BaseBean<MyScoreListBean>>, response: Response<BaseBean<MyScoreListBean>>) {
                    // Old rows are dropped first on page 1, so a refresh after loading pages 1 to
                    // 3 shows only the new first page.
                    if (page == 1) {
                        scoreList.clear()
                    }
                    // A null data leaves the list unchanged, while non-null data with null rows
                    // throws at the !!.
                    if (response.body()!!.data != null) {
                        scoreList.addAll(response.body()!!.data.rows!!)
                    }

                    // The empty placeholder shows only when nothing is held at all, whichever page
                    // was requested.
                    layout_no_layout.visibility =
                        if (scoreList.size == 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                    // This compares the accumulated size, not this page's row count, with
                    // pageCount, and only after page 1. With pageCount 10, page 2 adding 3 rows to
                    // the 10 already held gives 13, so no toast appears.
                    if (scoreList.size < pageCount && page > 1) {
                        ToastUtil.showToast(context, getString(R.string.txt_nothing_tips))
                    }
                    // Both indicators are stopped whichever gesture started the request.
                    pullLayout.finishLoadMore()
                    pullLayout.finishRefresh()
                    myScoreRvAdapter.notifyDataSetChanged()
                }

                override fun fail(call: Call<BaseBean<MyScoreListBean>>, t: Throwable) {
                    ToastUtil.showToast(context, t.message)
                    pullLayout.finishLoadMore()
                    pullLayout.finishRefresh()
                }

                override fun completion() {
                    pullLayout.finishLoadMore()
                    pullLayout.finishRefresh()
                    onDialogEnd()
                }
            })
    }

    override fun loadMore() {
        // page is advanced before the request, so the call asks for the next page and the success
        // handler appends to the list.
        page++
        getMyScoreList()
    }

    override fun refresh() {
        // Resetting to 1 makes the success handler clear scoreList before adding the fresh rows.
        page = 1
        getMyScoreList()
    }

}
