/*
 * Shows a paged list of the user's coupons of one type, fetched from the server, and lets the user
 * claim a coupon or go use one. getInstance stores the type in the arguments. initParams registers
 * with the event bus and builds the service. initViewParams reads the type, builds the adapter and
 * loads the first page, so it needs initParams to have run first. Each successful fetch fills the
 * shared mDatas list and moves page forward. refresh resets page to 1, and a successful claim
 * posts an event that makes every registered instance refresh.
 */
package com.bradano.bubugao.components.mine.coupon

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.MyCouponRvAdapter
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.CouponInfo
import com.bradano.bubugao.bean.MyCouponListBean
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import kotlinx.android.synthetic.main.fragment_recycler_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

class MyCouponFragment : BaseFragment(), MyCouponRvAdapter.OnClickCouponListener, BaseRefreshListener {

    /**
     * Sent to the server as a string and passed to the adapter; it stays 0 when the argument is
     * missing.
     */
    private var type = 0
    /**
     * Next page to request, counting from 1.
     */
    private var page = 1
    /**
     * Page size; a later page shorter than this is taken as the end of the data.
     */
    private var pageCount = 10
    private lateinit var myCouponRvAdapter: MyCouponRvAdapter
    private lateinit var service: RetrofitService
    private var busEvent = BusEvent()

    /**
     * 数据源
     */
    private var mDatas: MutableList<CouponInfo> = ArrayList()

    companion object {
        // The type goes into the arguments bundle so that initViewParams can read it back.
        fun getInstance(type: Int): MyCouponFragment {
            val fragment = MyCouponFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initParams(bundle: Bundle?) {
        EventBusManager.getInstance().register(this)
        pullLayout.setRefreshListener(this)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initViewParams() {
        // Throws if the fragment was created without arguments, as getInstance always sets them.
        arguments!!.let {
            type = it.getInt("type", 0)
        }
        initList()
        getCouponList()
    }

    private fun initList() {
        // The adapter holds the same mDatas list, so changing mDatas and then calling
        // notifyDataSetChanged updates the rows.
        myCouponRvAdapter = MyCouponRvAdapter(context!!, type, R.layout.item_my_voucher, mDatas)
        myCouponRvAdapter.setListener(this)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = myCouponRvAdapter
    }

    /**
     * 我的卡券列表
     */
    private fun getCouponList() {
        onDialogStart()
        service.getMyVoucher(type.toString(),page.toString(),pageCount.toString()).enqueue(object : ServerCallback<MyCouponListBean>(context!!) {
            override fun success(call: Call<BaseBean<MyCouponListBean>>, response: Response<BaseBean<MyCouponListBean>>) {
                // Page 1 means a first load or a refresh, so old items are replaced rather than
                // appended to.
                if (page == 1) {
                    mDatas.clear()
                }
                mDatas.addAll(response.body()!!.data.couponInfo)
                if (mDatas.size > 0) {
                    layout_no_layout.visibility = View.GONE
                } else {
                    layout_no_layout.visibility = View.VISIBLE
                }

                // Only later pages show the toast: for example a page 2 with 7 items, fewer than
                // 10, shows it, but a short page 1 does not.
                if (page > 1 && response.body()!!.data.couponInfo.size < pageCount) {
                    ToastUtil.showToast(
                        context,
                        getString(R.string.txt_nothing_tips)
                    )
                }
                // Both are finished because either a pull or a load-more gesture may have started
                // this request.
                pullLayout.finishRefresh()
                pullLayout.finishLoadMore()
                myCouponRvAdapter.notifyDataSetChanged()
                // After page 1 loads, page becomes 2, so the next loadMore asks for page 2.
                page++
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<MyCouponListBean>>, t: Throwable) {
                // Returns early once the view is gone, because pullLayout is looked up from that
                // view.
                if (view == null) return
                ToastUtil.showToast(context, t.message)
                pullLayout.finishRefresh()
                pullLayout.finishLoadMore()
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    /**
     * 领取优惠券
     * [couponId] 优惠券ID
     */
    private fun getCoupon(couponId: String) {
        onDialogStart()
        service.getCoupon(couponId,AppApplication.getUserId()!!).enqueue(object : ServerCallback<MyCouponListBean>(context!!) {
            override fun success(call: Call<BaseBean<MyCouponListBean>>, response: Response<BaseBean<MyCouponListBean>>) {
                // This fragment's own subscriber handles this target by refreshing, which reloads
                // from page 1.
                busEvent.mTarget = "update_coupon_list"
                busEvent.position = 1

                EventBusManager.getInstance().post(busEvent)
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<MyCouponListBean>>, t: Throwable) {
                ToastUtil.showToast(context, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    override fun getCouponClick(position: Int, couponId: String) {
        getCoupon(couponId)
    }

    override fun userCoupon(position: Int, couponId: String) {
        // A local event that shadows the shared field; it asks for the main tab and then closes
        // the host, and the cast throws if the host is not MyCouponActivity.
        var busEvent = BusEvent()
        busEvent.mTarget = "show_home_page"
        busEvent.position = R.id.rbMain
        EventBusManager.getInstance().post(busEvent)
        (context as MyCouponActivity).finish()
    }

    /**
     * Uses the current page, which the last successful fetch already moved forward.
     */
    override fun loadMore() {
        getCouponList()
    }

    override fun refresh() {
        // Going back to 1 makes the next successful fetch clear the list before filling it.
        page = 1
        getCouponList()
    }

    /**
     * MAIN delivery runs refresh on the UI thread, where it can touch the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        when (busEvent.mTarget) {
            "update_coupon_list" -> refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initParams, so the destroyed fragment stops getting
        // events.
        EventBusManager.getInstance().unregister(this)
    }
}
