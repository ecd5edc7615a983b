/*
 * Shows one category's coupons and lets the user claim one through a child click. The activity
 * passes the coupons and a type string through the fragment arguments. initParams reads them back,
 * and initViewParams binds them to the adapter. A claim calls the pickup service, changes the
 * coupon's counters in place, and posts an event. That event makes each registered list whose type
 * covers the coupon's fitProtype redraw. The event-bus registration made in initParams is undone
 * in onDestroy.
 */
package com.bradano.bubugao.components.mine.coupon

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.CouponCenterListAdapter
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.CouponDetail
import com.bradano.bubugao.bean.request.CardDetail
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.ErrThrowable
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_recycler_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

/**
 * TYPE_ALL lists every code separated by commas, so splitting it matches any single code in
 * onEventMainThread.
 */
private const val CATEGORY_COU_DATA = "cat.cou.data"
const val CATEGORY_TYPE = "cat.type"
const val TYPE_COMMON = "100"
const val TYPE_BOOK = "0"
const val TYPE_VIDEO = "1"
const val TYPE_AUDIO = "2"
const val TYPE_COMBO = "3"//套餐
const val TYPE_ALL = "0,1,2,3,100"

/**
 * 领券中心：某一类型的优惠券列表
 */
class CouponCenterListFragment : BaseFragment(), BaseRvAdapter.OnItemClickListener {

    private lateinit var mType: String
    private lateinit var mCoupons: ArrayList<CouponDetail>
    private lateinit var mAdapter: CouponCenterListAdapter
    private lateinit var mService: RetrofitService

    companion object {
        /**
         * The data goes into the arguments bundle, which is where initParams reads it back.
         */
        fun newInstance(coupons: ArrayList<CouponDetail>, type: String): CouponCenterListFragment {
            return CouponCenterListFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(CATEGORY_COU_DATA, coupons)
                    putString(CATEGORY_TYPE, type)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_recycler_list

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initParams(savedInstanceState: Bundle?) {
        EventBusManager.getInstance().register(this)
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        mType = arguments!!.getString(CATEGORY_TYPE)!!
        mCoupons = arguments!!.getParcelableArrayList(CATEGORY_COU_DATA)!!
    }

    override fun initViewParams() {
        // Refresh and load-more are turned off because the list only shows what the activity
        // passed in. The empty view is decided once here and is not checked again after a claim.
        pullLayout.setCanRefresh(false)
        pullLayout.setCanLoadMore(false)
        mAdapter = CouponCenterListAdapter(context!!, R.layout.item_coupon_center_list, mCoupons)
        mAdapter.onItemClickListener = this
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = mAdapter
        layout_no_layout.visibility = if (mCoupons.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onItemClick(itemView: View, position: Int) {
    }

    // 立即领取
    override fun onItemChildClick(childView: View, position: Int) {
        // A claim goes ahead only when isRetrieve is exactly the string false and picknum is below
        // quantity. For example, picknum 50 with quantity 50 returns without sending a request.
        val coupon = mCoupons[position]
        if (coupon.isRetrieve != "false" || coupon.picknum >= coupon.quantity) return
        onDialogStart()
        val cardDetail = CardDetail(coupon.uuid, AppApplication.channel, null, null, null, AppApplication.userType)
        mService.pickupCoupon(BaseRequest(null, mapOf("cardDetail" to cardDetail))).enqueue(object : ServerCallback<Any>(context!!) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // The counters are changed on the coupon object itself. Setting isRetrieve to true
                // also makes the guard above reject a second tap.
                coupon.isRetrieve = "true"
                coupon.picknum += 1
                coupon.beginNum += 1
                notifyCouponChanged(coupon)
                // 通知个人中心更新
                EventBusManager.getInstance().post(BusEvent().apply { mTarget = "update_mine_info" })
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                // For this code the coupon is treated as used up, and both counters are set to
                // quantity. That also makes the guard above block further attempts.
                if (t is ErrThrowable && t.code == "-31006") {
                    coupon.picknum = coupon.quantity
                    coupon.beginNum = coupon.quantity
                    notifyCouponChanged(coupon)
                    ToastUtil.showToast(context, "这张优惠券已经被抢完了，下次早点来哦~")
                } else {
                    ToastUtil.showToast(context, t.message)
                }
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    // 通知领券中心列表更新
    private fun notifyCouponChanged(coupon: CouponDetail) {
        EventBusManager.getInstance().post(BusEvent().apply {
            mTarget = "update_coupon_center_list"
            mMsg = coupon.fitProtype
        })
    }

    /**
     * Runs on the main thread because it touches the adapter. A tab with mType 1 refreshes only
     * for mMsg 1, while TYPE_ALL splits into 0, 1, 2, 3 and 100 and refreshes for any of them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        // 各标签页共用同一批优惠券，类型相符的列表刷新
        if (busEvent.mTarget == "update_coupon_center_list" && mType.split(",").contains(busEvent.mMsg)) {
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }
}
