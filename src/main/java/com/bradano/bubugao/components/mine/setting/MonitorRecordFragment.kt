/*
 * Shows one of two record lists for a monitored child, either bought records or learning records,
 * chosen by a type string in the fragment's arguments. newInstance packs that type and a Monitor
 * into a Bundle. When the fragment first becomes visible, it reads them back, builds the Retrofit
 * service and calls getListData, which routes to one of two request methods. Each request asks for
 * a single page of up to 500 rows. It then either shows the no-data layout with a message or fills
 * the RecyclerView through a fresh adapter. Pull-to-refresh and a tap on the no-data image both
 * rerun getListData.
 */
package com.bradano.bubugao.components.mine.setting

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.MonitorBoughtRecordAdapter
import com.bradano.bubugao.adapter.MonitorLearningRecordAdapter
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.Monitor
import com.bradano.bubugao.bean.MonitorBoughtRecord
import com.bradano.bubugao.bean.MonitorLearningRecord
import com.bradano.bubugao.bean.Page
import com.bradano.bubugao.https.ErrThrowable
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.views.CommonNoDataLayout
import com.bradano.bubugao.views.decoration.MarginDividerDecoration
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import retrofit2.Call
import retrofit2.Response

class MonitorRecordFragment : BaseLazyFragment(), BaseRefreshListener {

    /**
     * Holds TYPE_BOUGHT or TYPE_LEARNING from the arguments; null or any other value makes
     * getListData do nothing.
     */
    private var mRecordType: String? = null
    /**
     * Read from the arguments as a Parcelable; its childrenMemId keys both requests, and a null
     * monitor or id means no request is sent.
     */
    private var mMonitor: Monitor? = null
    /**
     * Assigned in onFragmentFirstVisible; any request made before then throws, because a lateinit
     * property is read before it is set.
     */
    private lateinit var mApi: RetrofitService

    override fun getLayoutId(): Int {
        return R.layout.fragment_monitor_record
    }

    /**
     * Nothing is cached here; each callback looks its views up again through requireView.
     */
    override fun initView(view: View) {
    }

    /**
     * Opens the loading dialog, then posts {"supervision": {"childrenMemId": id}} with page 1 and
     * 500 rows; no later page is ever requested, so only the first 500 records can appear.
     */
    private fun getBoughtRecord(childrenMemId: String) {
        onDialogStart()
        val page = Page(pageNo = 1, rows = 500)
        val request = BaseRequest(
            map = mapOf("supervision" to mapOf("childrenMemId" to childrenMemId)),
            page = page
        )
        mApi.getMonitorBoughtRecord(request).enqueue(object : ServerCallback<List<MonitorBoughtRecord>>(requireContext()) {
            @SuppressLint("SetTextI18n")
            override fun success(call: Call<BaseBean<List<MonitorBoughtRecord>>>, response: Response<BaseBean<List<MonitorBoughtRecord>>>) {
                val bean = response.body()
                // isNullOrEmpty is true for a null body, null data or an empty list, and all three
                // show the empty message instead of a list.
                if (bean?.data.isNullOrEmpty()) {
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility =
                        View.VISIBLE
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).tv.text =
                        "TA还没有购买记录哦~"
                } else {
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility =
                        View.GONE
                    // The emptiness check above has already proven data non-null, which is what
                    // makes the !! on the next line hold.
                    response.body()?.let {
                        initBoughtRecordAdapter(it.data!!)
                    }
                }
            }

            @SuppressLint("SetTextI18n")
            override fun fail(call: Call<BaseBean<List<MonitorBoughtRecord>>>, t: Throwable) {
                requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility =
                    View.VISIBLE
                // An ErrThrowable adds its code to the message, so code 404 reads
                // "数据加载失败(404),点击刷新..."; other failures get the message without a code. The tap it
                // asks for is wired in initViewClick.
                if (t is ErrThrowable) {
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).tv.text =
                        "数据加载失败(${t.code}),点击刷新..."
                } else {
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).tv.text =
                        "数据加载失败,点击刷新..."
                }
            }

            // Stops the pull-to-refresh animation and closes the dialog opened by onDialogStart,
            // for both the refresh path and the first load.
            override fun completion() {
                requireView().findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
                onDialogEnd()
            }
        })
    }

    /**
     * Same request shape, dialog handling and empty/failure display as getBoughtRecord, but it
     * uses the learning-record endpoint, its own empty text and the learning adapter.
     */
    private fun getLearningRecord(childrenMemId: String) {
        onDialogStart()
        val page = Page(pageNo = 1, rows = 500)
        val request = BaseRequest(
            map = mapOf("supervision" to mapOf("childrenMemId" to childrenMemId)),
            page = page
        )
        mApi.getLearningRecord(request).enqueue(object : ServerCallback<List<MonitorLearningRecord>>(requireContext()) {
            @SuppressLint("SetTextI18n")
            override fun success(call: Call<BaseBean<List<MonitorLearningRecord>>>, response: Response<BaseBean<List<MonitorLearningRecord>>>) {
                val bean = response.body()
                if (bean?.data.isNullOrEmpty()) {
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility =
                        View.VISIBLE
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).tv.text =
                        "TA还没有学习记录哦~"
                } else {
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility =
                        View.GONE
                    response.body()?.let {
                        initLearningRecordAdapter(it.data!!)
                    }
                }
            }

            @SuppressLint("SetTextI18n")
            override fun fail(call: Call<BaseBean<List<MonitorLearningRecord>>>, t: Throwable) {
                requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility =
                    View.VISIBLE
                if (t is ErrThrowable) {
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).tv.text =
                        "数据加载失败(${t.code}),点击刷新..."
                } else {
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).tv.text =
                        "数据加载失败,点击刷新..."
                }
            }

            override fun completion() {
                requireView().findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
                onDialogEnd()
            }
        })
    }

    /**
     * Shared entry point for the first load, refresh and the retry tap; it relies on mApi,
     * mRecordType and mMonitor having been set in onFragmentFirstVisible.
     */
    private fun getListData() {
        when (mRecordType) {
            TYPE_BOUGHT -> {
                mMonitor?.let {
                    if (it.childrenMemId != null) {
                        getBoughtRecord(it.childrenMemId!!)
                    }
                }
            }
            TYPE_LEARNING -> {
                mMonitor?.let {
                    if (it.childrenMemId != null) {
                        getLearningRecord(it.childrenMemId!!)
                    }
                }
            }
        }

    }

    /**
     * Sets a vertical LinearLayoutManager, wraps the data in a new adapter with an end-of-list
     * footer, and adds a divider 0.5dp thick, inset 10dp from the start. The layout manager and
     * adapter are replaced on each successful load.
     */
    private fun initBoughtRecordAdapter(data: List<MonitorBoughtRecord>) {
        requireView().findViewById<RecyclerView>(R.id.rvMonitorRecord).layoutManager =
            LinearLayoutManager(requireContext())
        val adapter = MonitorBoughtRecordAdapter(data)
        // The footer text is 13dp and grey, centred, full width, with 10dp padding above and 25dp
        // below.
        val tvEnd = TextView(requireContext())
        tvEnd.text = "已经到底啦..."
        tvEnd.setPadding(
            0,
            ScreenUtils.dp2px(requireContext(), 10f),
            0,
            ScreenUtils.dp2px(requireContext(), 25f)
        )
        tvEnd.gravity = Gravity.CENTER_HORIZONTAL
        tvEnd.setTextColor(Color.parseColor("#ffcccccc"))
        tvEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        tvEnd.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The footer sits after the last item and tells the user that the single loaded page is
        // the whole list.
        adapter.addFooterView(tvEnd)
        requireView().findViewById<RecyclerView>(R.id.rvMonitorRecord).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvMonitorRecord).addItemDecoration(
            MarginDividerDecoration(
                color = ContextCompat.getColor(requireContext(), R.color.color_ef),
                size = ScreenUtils.dp2px(requireContext(), 0.5f),
                start = ScreenUtils.dp2px(requireContext(), 10f),
                end = -1,
                top = 0,
                bottom = -1
            )
        )
    }

    /**
     * Builds the same RecyclerView setup as initBoughtRecordAdapter, but over
     * MonitorLearningRecordAdapter.
     */
    private fun initLearningRecordAdapter(data: List<MonitorLearningRecord>) {
        requireView().findViewById<RecyclerView>(R.id.rvMonitorRecord).layoutManager =
            LinearLayoutManager(requireContext())
        val adapter = MonitorLearningRecordAdapter(data)
        val tvEnd = TextView(requireContext())
        tvEnd.text = "已经到底啦..."
        tvEnd.setPadding(
            0,
            ScreenUtils.dp2px(requireContext(), 10f),
            0,
            ScreenUtils.dp2px(requireContext(), 25f)
        )
        tvEnd.gravity = Gravity.CENTER_HORIZONTAL
        tvEnd.setTextColor(Color.parseColor("#ffcccccc"))
        tvEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        tvEnd.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adapter.addFooterView(tvEnd)
        requireView().findViewById<RecyclerView>(R.id.rvMonitorRecord).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvMonitorRecord).addItemDecoration(
            MarginDividerDecoration(
                color = ContextCompat.getColor(requireContext(), R.color.color_ef),
                size = ScreenUtils.dp2px(requireContext(), 0.5f),
                start = ScreenUtils.dp2px(requireContext(), 10f),
                end = -1,
                top = 0,
                bottom = -1
            )
        )
    }

    private fun initViewClick() {
        // The no-data image acts as a retry button and reloads whichever record type this fragment
        // shows.
        requireView().findViewById<CommonNoDataLayout>(R.id.noData).iv.setOnClickListener {
            getListData()
        }
    }

    /**
     * The steps run in this order: refresh wiring, creating mApi, reading the arguments, then
     * fetching. Without arguments, the type and monitor stay null, the retry tap is not wired, and
     * getListData sends nothing.
     */
    override fun onFragmentFirstVisible() {
        // Only one page is ever fetched, so load-more is turned off and the loadMore callback
        // below has no work to do.
        requireView().findViewById<PullToRefreshLayout>(R.id.pullLayout).setCanLoadMore(false)
        requireView().findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)
        // The !! throws if RetrofitUtils has no instance, before any request is made.
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        arguments?.let {
            mRecordType = it.getString(MONITOR_RECORD_TYPE)
            mMonitor = it.getParcelable(MONITOR_INFO)
            initViewClick()
        }
        getListData()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
    }

    override fun loadMore() {
    }

    /**
     * A pull-down reloads the same record type from page 1.
     */
    override fun refresh() {
        getListData()
    }

    companion object {
        /**
         * Bundle keys are private, so callers go through newInstance to set the arguments
         * correctly.
         */
        private const val MONITOR_INFO = "user.id"
        private const val MONITOR_RECORD_TYPE = "monitor.record.type"

        /**
         * The public values a caller passes as type to newInstance; getListData compares
         * mRecordType against them.
         */
        const val TYPE_BOUGHT = "type.bought"
        const val TYPE_LEARNING = "type.learning"
        /**
         * Builds the fragment with its type and monitor stored in arguments; Android restores
         * arguments when it recreates the fragment, so these values are still there afterwards.
         */
        @JvmStatic
        fun newInstance(type: String, monitor: Monitor) =
            MonitorRecordFragment().apply {
                arguments = Bundle().apply {
                    putString(MONITOR_RECORD_TYPE, type)
                    putParcelable(MONITOR_INFO, monitor)
                }
            }
    }
}
