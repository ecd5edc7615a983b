/*
 * Drives the pull-to-refresh layout of HomeClassifyFragment. A pull fetches the classify's courses
 * again and rebuilds the list, while load-more only stops its indicator.
 */
package com.bradano.bubugao.components.home

import com.bradano.bubugao.R
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout

/**
 * 下拉刷新：重新获取分类的课程并重建列表
 */
class PullRefreshListener(private val fragment: HomeClassifyFragment) : BaseRefreshListener {

    override fun refresh() {
        val pullLayout = fragment.requireView().findViewById<PullToRefreshLayout>(R.id.pullLayout)
        // Nothing is requested when mClassifyId is null.
        fragment.mClassifyId?.let { classifyId ->
            fragment.getCourseListByClassifyId(classifyId, { pullLayout.finishRefresh() }) {
                // The data is processed first, and then the header, the footer and the
                // RecyclerView are rebuilt in that order from the same result; mClassifyType must
                // be set or these assertions throw.
                fragment.processData(fragment.mClassifyType!!, it)
                val headerView = fragment.initRecycleViewHeader(fragment.mClassifyType!!, it)
                val footerView = fragment.initRecycleViewFooter(it)
                fragment.initRecycleView(fragment.mClassifyType!!, headerView, footerView, it)
            }
        }
    }

    override fun loadMore() {
        // This list does no paging, so load-more is ended right away.
        fragment.requireView().findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
    }
}
