/*
 * Shows the current user's orders for one status in a pull-to-refresh list, loaded only when the
 * fragment first becomes visible. newInstance stores the status in the arguments, and
 * onFragmentFirstVisible reads it back, sets the empty-state text, registers on the EventBus and
 * calls getOrderList. On success, getOrderList builds a new adapter and attaches it to the
 * RecyclerView. Row buttons either cancel an order, after a confirm dialog and then removing that
 * row, or open the payment screen. Tapping a row opens the order detail screen, and a matching bus
 * event reloads the list without the loading dialog.
 */
package com.bradano.bubugao.components.mine.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.OrderListAdapter
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.OrderDetailData
import com.bradano.bubugao.components.order.PayOrderActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.https.ErrThrowable
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.decoration.MarginDividerDecoration
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_order_list2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

/**
 * 我的-订单列表
 */
class OrderList2Fragment : BaseLazyFragment(), BaseRefreshListener {

    /**
     * Lateinit and assigned only in onFragmentFirstVisible, so every request path must run after
     * the first visible callback.
     */
    private lateinit var mApi: RetrofitService
    /**
     * Stays null until read from the arguments. It is sent as orderStatus, and it also picks the
     * empty-state text, the unpaid filter and the adapter mode.
     */
    private var mOrderStatus: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list2
    }

    override fun initView(view: View) {
    }

    override fun onFragmentFirstVisible() {
        pullLayout.setCanLoadMore(false)
        pullLayout.setRefreshListener(this)
        // The service must exist before getOrderList below, which uses it straight away.
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        val arguments = arguments
        // Without arguments, the fragment neither subscribes to events nor loads anything.
        if (arguments != null) {
            EventBus.getDefault().register(this)
            mOrderStatus = arguments.getString(ORDER_STATUS)
            initNoDataLayout()
            getOrderList()
        }
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        // Only this exact target string reloads. The reload passes false, so no dialog opens, but
        // completion still closes the dialog and the refresh spinner.
        if (busEvent.mTarget == "event.refresh.order.list") {
            getOrderList(false)
        }
    }

    override fun refresh() {
        getOrderList()
    }

    override fun loadMore() {
    }

    /**
     * Pull-to-refresh and the empty-state tap use the default, which shows the loading dialog. The
     * event reload passes false.
     */
    private fun getOrderList(isShowLoading: Boolean = true) {
        if (isShowLoading) {
            onDialogStart()
        }
        // The body nests the status as order.orderStatus. The status is sent as null when the
        // arguments carried none.
        val request = BaseRequest(null, mapOf("order" to mapOf("orderStatus" to mOrderStatus)))
        mApi.orderList(request).enqueue(object : ServerCallback<List<OrderDetailData>>(requireContext()) {
            override fun success(call: Call<BaseBean<List<OrderDetailData>>>, response: Response<BaseBean<List<OrderDetailData>>>) {
                val orderList = mutableListOf<OrderDetailData>()
                // A null body or null or empty data leaves orderList empty, which shows the
                // no-data view.
                if (response.body()?.data.isNullOrEmpty().not()) {
                    if (mOrderStatus == STATUS_UNPAID) {
                        // 待付款列表，过滤掉含有 activeStatus 为 "0" 的商品的订单
                        orderList.addAll(response.body()?.data!!.filter {
                            // An order whose goods have activeStatus values "1" and "0" is
                            // dropped. One with "1" and "1" is kept.
                            it.goodsJsonList.none { goodsInfo ->
                                goodsInfo.goods.activeStatus == "0"
                            }
                        })
                    } else {
                        orderList.addAll(response.body()?.data!!)
                    }
                }
                if (orderList.isEmpty()) {
                    noData.visibility = View.VISIBLE
                } else {
                    noData.visibility = View.GONE
                    // Each non-empty load replaces the adapter, its click listeners and its
                    // footer.
                    initRecycleView(orderList)
                }
            }

            override fun fail(call: Call<BaseBean<List<OrderDetailData>>>, t: Throwable) {
                // Only ErrThrowable carries a code, which is shown in brackets in the toast.
                if (t is ErrThrowable) {
                    ToastUtil.showToast(requireContext(), "数据加载失败(${t.code})")
                } else {
                    ToastUtil.showToast(requireContext(), "数据加载失败")
                }
            }

            // Closes the loading dialog and ends the pull-to-refresh animation.
            override fun completion() {
                onDialogEnd()
                pullLayout.finishRefresh()
            }
        })
    }

    private fun initNoDataLayout() {
        // Any other status keeps the layout's own empty text.
        when (mOrderStatus) {
            STATUS_UNPAID -> {
                noData.tv.text = "您没有待付款的订单哦~"
            }
            STATUS_PAID -> {
                noData.tv.text = "您没有已支付的订单~"
            }
        }
        // Tapping the empty-state image reloads the list with the loading dialog.
        noData.iv.setOnClickListener { refresh() }
    }

    /**
     * 初始化RecycleView
     */
    private fun initRecycleView(orderList: List<OrderDetailData>) {
        rvOrderList.layoutManager = LinearLayoutManager(requireContext())
        // A null status falls back to the unpaid mode.
        val adapter = OrderListAdapter(mOrderStatus
                ?: STATUS_UNPAID, orderList)
        // item上的子控件点击监听
        adapter.setOnItemChildClickListener { _, childView, position ->
            val order = orderList[position]
            when (childView.id) {
                // The row is removed only through the callback, which cancelOrder runs after the
                // server reports success.
                R.id.stvCancelOrder -> cancelOrder(order.orderNo) {
                    adapter.remove(position)
                }
                // Only the pay-now button opens the payment screen, and a tap on any other child
                // view does nothing.
                R.id.stvPayNow -> payImmediately(order)
            }
        }
        // item点击监听
        adapter.setOnItemClickListener { _, _, position ->
            goToOrderDetail(orderList[position].orderNo, orderList[position])
        }
        // 到底布局
        adapter.addFooterView(TextView(requireContext()).apply {
            text = "已经到底啦..."
            setPadding(0, ScreenUtils.dp2px(requireContext(), 10f), 0, ScreenUtils.dp2px(requireContext(), 25f))
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(Color.parseColor("#ffcccccc"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
        // Attaching the adapter shows the rows plus the footer line built above.
        rvOrderList.adapter = adapter
        // 分割线
        if (rvOrderList.itemDecorationCount == 0) rvOrderList.addItemDecoration(MarginDividerDecoration(
                ContextCompat.getColor(requireContext(), R.color.color_ef),
                ScreenUtils.dp2px(requireContext(), 0.5f),
                ScreenUtils.dp2px(requireContext(), 10f),
                Color.WHITE,
                0,
                -1)
        )
    }

    /**
     * 跳转到订单详情
     */
    internal fun goToOrderDetail(orderNo: String, data: OrderDetailData) {
        // Sends the order number and the whole order object, under the keys order.no and
        // order.detail.
        startActivity(Intent(requireContext(), OrderDetail2Activity::class.java).apply {
            putExtra("order.no", orderNo)
            putExtra("order.detail", data)
        })
    }

    /**
     * 取消订单
     */
    internal fun cancelOrder(orderNo: String, onSuccess: () -> Unit) {
        // The request is sent only when the positive button is pressed. The negative button just
        // closes the dialog.
        AlertDialog.Builder(requireContext())
                .setMessage("确认取消订单？")
                .setPositiveButton("确定") { dialog, which ->
                    onDialogStart()
                    // The body nests the number as order.orderNo.
                    val request = BaseRequest(null, mapOf<String, Map<String, String>>("order" to mapOf("orderNo" to orderNo)))
                    mApi.cancelOrder(request).enqueue(object : ServerCallback<Any>(requireContext()) {
                        override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                            // The toast uses the fragment's current context, which may be null.
                            ToastUtil.showToast(context, "取消成功")
                            onSuccess()
                        }

                        override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                            // The toast shows the throwable's message text, with no fixed fallback
                            // text.
                            ToastUtil.showToast(context, t.message)
                        }

                        override fun completion() {
                            // Runs after success or failure and closes the dialog opened in the
                            // positive-button handler.
                            onDialogEnd()
                        }
                    })
                }
                .setNegativeButton("取消", null)
                .create()
                .show()
    }

    /**
     * 立即支付
     */
    internal fun payImmediately(data: OrderDetailData) {
        startActivity(Intent(requireContext(), PayOrderActivity::class.java).apply {
            putExtra("bookingNo", data.orderNo)
            putExtra("paymentSn", data.payNo)
            putExtra("grandTtl", data.payAmount)
            // For a gift order, the id of the first goods entry is also passed, so goodsJsonList
            // must not be empty.
            if (data.orderNo.equals("gift", ignoreCase = true)) {
                // 赠品订单
                putExtra("gift.goods.id", data.goodsJsonList[0].goods.goodsId)
            }
        })
    }

    companion object {

        /**
         * Argument key that newInstance writes and onFragmentFirstVisible reads.
         */
        private const val ORDER_STATUS = "order.status"

        /**
         * Status values sent to the server. Only these two get custom empty-state text.
         */
        const val STATUS_UNPAID = "1"
        const val STATUS_PAID = "6"

        /**
         * Build the fragment through newInstance, so the status argument is present when the
         * fragment first becomes visible.
         */
        @JvmStatic
        fun newInstance(orderStatus: String): OrderList2Fragment {
            val fragment = OrderList2Fragment()
            val bundle = Bundle()
            bundle.putString(ORDER_STATUS, orderStatus)
            fragment.arguments = bundle
            return fragment
        }
    }
}
