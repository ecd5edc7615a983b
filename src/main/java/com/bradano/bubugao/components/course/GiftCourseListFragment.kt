/*
 * Shows a paged, pull-to-refresh list of gift courses fetched from the server for the type passed
 * in the fragment arguments. Setup waits until the fragment is first visible: it registers for bus
 * events, reads the type, creates the service, binds the adapter to mDatas, and loads the first
 * page only if the user is logged in. Each successful response adds rows to mDatas, which the
 * adapter reads directly, and then advances page. refresh resets page to 1 so that the next
 * success replaces the list. An "update_mine_course" bus event triggers the same refresh.
 */
package com.bradano.bubugao.components.course

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.GiftCourseListAdapter
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.MyGiftCourseListBean
import com.bradano.bubugao.bean.RowMyGiftCourse
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.orhanobut.logger.Logger
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

class GiftCourseListFragment : BaseLazyFragment(), BaseRefreshListener {
    private lateinit var service: RetrofitService

    /**
     * Replaced in onFragmentFirstVisible by the "type" argument, which falls back to 0 when the
     * key is absent.
     */
    private var type: Int = 2
    /**
     * The 1-based page to request next. It only advances after a success, so a failed request asks
     * for the same page again.
     */
    private var page: Int = 1
    private var pageCount: Int = 10
    /**
     * This same instance is handed to the adapter, so it is only changed in place and never
     * reassigned.
     */
    private var mDatas: MutableList<RowMyGiftCourse> = ArrayList() //列表数据
    private lateinit var listCourseAdapter: GiftCourseListAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    /**
     * page is not reset here, so this fetches the page after the last one loaded.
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
        service.getMyGiftCourseList(type.toString(),page.toString(), pageCount.toString()).enqueue(object : ServerCallback<MyGiftCourseListBean>(context!!) {
            override fun success(call: Call<BaseBean<MyGiftCourseListBean>>, response: Response<BaseBean<MyGiftCourseListBean>>) {
                if (view == null) return
                // Page 1 means a first load or a refresh, so the old rows are dropped before the
                // new ones are added.
                if (page == 1) {
                    mDatas.clear()
                }
                mDatas.addAll(response.body()!!.data.rows)
                // A short page after the first one means there is nothing more to load
                if (response.body()!!.data.rows.size < pageCount && page > 1) {
                    ToastUtil.showToast(context, getString(R.string.txt_nothing_tips))
                }
                // The empty placeholder follows the total list size, not the page size. For
                // example, a refresh that returns 0 rows shows it.
                if (mDatas.size==0){
                    view!!.findViewById<View>(R.id.layout_no_layout).visibility = View.VISIBLE
                }else{
                    view!!.findViewById<View>(R.id.layout_no_layout).visibility = View.GONE
                }
                listCourseAdapter.notifyDataSetChanged()
                // After page 2 arrives, the next loadMore asks for page 3. This also runs after a
                // short page, so further load-more gestures keep requesting past the end.
                page++

            }

            override fun fail(call: Call<BaseBean<MyGiftCourseListBean>>, t: Throwable) {
                if (view == null) return
                ToastUtil.showToast(context, t.message)
            }

            // Both indicators are stopped because either a refresh or a load-more may have started
            // this request. The dialog opened by onDialogStart is closed here.
            override fun completion() {
                if (view == null) return
                view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
                view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                onDialogEnd()
            }
        })
    }

    override fun initView(view: View) {
    }

    override fun onFragmentFirstVisible() {
        Logger.d("onFragmentFirstVisible()")
        // Paired with the unregister in onDestroy. Registration happens only on the first
        // visibility.
        EventBusManager.getInstance().register(this)
        view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)
        type = arguments!!.getInt("type", 0)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        initList()
        // When logged out, the list stays empty until a refresh or bus event loads it.
        if (LoginUtil.isLogin(context!!)) {
            getMyCourseList()
        }
    }

    private fun initList() {
        listCourseAdapter = GiftCourseListAdapter(context!!, R.layout.item_gift_course_list, mDatas)
        rootView!!.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(context!!)
            this.adapter = listCourseAdapter
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        if (busEvent.mTarget == "update_mine_course"){
            refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }


    companion object {
        /**
         * Stores the type under the "type" key that onFragmentFirstVisible reads back.
         */
        fun getInstance(type: Int): GiftCourseListFragment {
            val fragment = GiftCourseListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }


}
