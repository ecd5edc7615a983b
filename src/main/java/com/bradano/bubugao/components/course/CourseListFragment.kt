/*
 * Shows the user's courses as a paged list in a pull-to-refresh RecyclerView, loaded from a
 * Retrofit service by course type. Setup runs the first time the fragment becomes visible, and
 * page one loads then only if the user is logged in. Pull-down, pull-up and an event-bus message
 * all go through one loader. That loader shares the page counter and the mDatas list with the
 * adapter.
 */
package com.bradano.bubugao.components.course

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.CourseListAdapter
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.MyCourseListBean
import com.bradano.bubugao.bean.RowMyCourseList
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class CourseListFragment : BaseLazyFragment(), BaseRefreshListener {
    companion object {
        /**
         * The type travels in the arguments Bundle, and onFragmentFirstVisible reads it back with
         * a default of 0.
         */
        fun getInstance(type: Int): CourseListFragment {
            val fragment = CourseListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var type = 0
    /**
     * Next page to request: starts at 1, is reset by refresh and goes up after each successful
     * load.
     */
    private var page: Int = 1
    /**
     * Page size sent to the server; a reply shorter than this marks the last page.
     */
    private var pageCount = 10

    private lateinit var service: RetrofitService
    private lateinit var listCourseAdapter: CourseListAdapter
    /**
     * The adapter holds this same list, so it is cleared and extended in place and never replaced.
     */
    private var mDatas: MutableList<RowMyCourseList> = ArrayList()

    override fun getLayoutId() = R.layout.fragment_recycler_list

    /**
     * Requests whatever page the counter holds, so it depends on success having already advanced
     * it.
     */
    override fun loadMore() {
        getMyCourseList()
    }

    override fun refresh() {
        page = 1
        getMyCourseList()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            Logger.d("onFragmentVisibleChange()")
        }
    }

    private fun getMyCourseList() {
        onDialogStart()
        service.getMyCourseList(type.toString(), page.toString(), pageCount.toString())
            .enqueue(object : ServerCallback<MyCourseListBean>(context!!) {
                override fun success(
                    call: Call<BaseBean<MyCourseListBean>>,
                    response: Response<BaseBean<MyCourseListBean>>
                ) {
                    // The reply can arrive after the view is destroyed, and the view lookups below
                    // would fail then.
                    if (view == null) return
                    // Page 1 replaces the rows and later pages append. For example, a refresh
                    // clears the list, adds up to 10 rows and then sets page to 2.
                    if (page == 1) mDatas.clear()
                    mDatas.addAll(response.body()!!.data.rows)
                    // A short page after the first means the data has run out, e.g. 4 rows on page
                    // 3. A short first page gives no toast.
                    if (response.body()!!.data.rows.size < pageCount && page > 1) {
                        ToastUtil.showToast(context, getString(R.string.txt_nothing_tips))
                    }

                    if (mDatas.size == 0) {
                        view!!.findViewById<View>(R.id.layout_no_layout).visibility =
                            View.VISIBLE
                    } else {
                        view!!.findViewById<View>(R.id.layout_no_layout).visibility =
                            View.GONE
                    }
                    listCourseAdapter.notifyDataSetChanged()
                    view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
                    view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                    // Advances even after a short page, so a further pull-up asks for the page
                    // after it.
                    page++
                    onDialogEnd()
                }

                // On failure the list and the page counter stay as they were, so a retry asks for
                // the same page.
                override fun fail(call: Call<BaseBean<MyCourseListBean>>, t: Throwable) {
                    if (view == null) return
                    ToastUtil.showToast(context, t.message)
                    view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
                    view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                    onDialogEnd()
                }

                override fun completion() {
                    if (view == null) return
                    view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
                    view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                    onDialogEnd()
                }
            })
    }

    override fun onFragmentFirstVisible() {
        Logger.d("onFragmentFirstVisible()")
        EventBusManager.instance.register(this)
        view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)

        type = arguments!!.getInt("type", 0)

        // The lateinit service and adapter are set here, before the first load; a load that ran
        // earlier would throw.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        initList()
        // Logged-out users get no request, and the list stays empty until a refresh.
        if (LoginUtil.isLogin(context!!))
            getMyCourseList()
    }

    override fun initView(view: View) {
        Logger.d("initView()")
    }

    private fun initList() {
        listCourseAdapter = CourseListAdapter(context!!, R.layout.item_course_list, mDatas)
        rootView!!.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listCourseAdapter
        }
    }

    /**
     * Runs on the main thread, and only the update_mine_course target reloads the list from page
     * 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        if (busEvent.mTarget == "update_mine_course") {
            refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.instance.unregister(this)
    }
}
