/*
 * Shows the user's orders of one status in a pull-to-refresh list and runs the actions offered by
 * each row's buttons. initView reads the status from the fragment arguments and builds the adapter
 * over the shared orderList. The first time the fragment becomes visible, getOrderList fetches
 * orders for that status and replaces the list. Button taps are routed by their visible text to
 * the payment, cancel, confirm-receipt, refund, delivery, comment and delete flows. Confirming
 * receipt, or a RESULT_OK from the detail screen, removes the row in place, and confirming receipt
 * also posts bus events through one reused BusEvent.
 */
package com.bradano.bubugao.components.mine.order

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.MyOrderRvAdapter
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataOrder
import com.bradano.bubugao.components.mine.comment.PublishCommentActivity
import com.bradano.bubugao.components.mine.refund.ApplyRefundActivity
import com.bradano.bubugao.components.mine.refund.ChooseRefundTypeActivity
import com.bradano.bubugao.components.order.PayOrderActivity
import com.bradano.bubugao.config.OrderStatus
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.PayUtils
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import retrofit2.Call
import retrofit2.Response

class OrderListFragment : BaseLazyFragment(), BaseRvAdapter.OnItemClickListener, BaseRefreshListener {

    /**
     * Status filter sent by getOrderList and passed to the comment screen; it comes from the
     * "order_status" argument and is 0 when that key is absent.
     */
    private var orderStatus = 0
    /**
     * Shared with the adapter and changed in place, so the adapter shows each change only after
     * one of its notify calls.
     */
    internal var orderList: MutableList<DataOrder> = ArrayList()
    /**
     * page and pageCount only feed the end-of-data toast in getOrderList; the request itself sends
     * no page.
     */
    internal var page = 1
    internal var pageCount = 10

    /**
     * Created once, when the fragment is constructed; the !! throws if RetrofitUtils returns no
     * instance.
     */
    internal val service: RetrofitService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

    /**
     * A single event object is reused for every post, so a post carries whatever mMsg the previous
     * post left set.
     */
    private val busEvent = BusEvent()

    private val CANCEL_ORDER_CODE = 1000

    override fun onFragmentVisibleChange(isVisible: Boolean) {

    }

    override fun onFragmentFirstVisible() {
        getOrderList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initView(view: View) {
        // arguments!! throws if the fragment was created without an argument bundle.
        orderStatus = arguments!!.getInt("order_status", 0)
        // Assigns the lateinit adapter, so any method that touches orderRvAdapter must run after
        // this.
        orderRvAdapter = MyOrderRvAdapter(requireContext(), R.layout.item_my_order, orderList)
        orderRvAdapter.setOnItemClickListener(this)
        view.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv).adapter = orderRvAdapter
        view.findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)
        // Load-more is switched off, so the layout offers only pull-down refresh.
        view.findViewById<PullToRefreshLayout>(R.id.pullLayout).setCanLoadMore(false)
    }

    /**
     * Opens the detail screen for the tapped order and passes its position as a String;
     * onActivityResult parses it back to remove that row.
     */
    override fun onItemClick(itemView: View, position: Int) {
        val intent = Intent()
        intent.putExtra("bookingNo", orderList[position].bookingNo)
        intent.putExtra("item_position",position.toString())
        intent.setClass(requireContext(), OrderDetailActivity::class.java)
        startActivityForResult(intent,CANCEL_ORDER_CODE )
    }

    override fun onItemChildClick(childView: View, position: Int) {
        // The action is chosen by comparing the button's displayed text with string resources, so
        // a label must equal its resource exactly, and text that matches no branch does nothing.
        // The cast throws if the child is not a TextView.
        val childText = (childView as TextView).text.toString()
        val bookingNo = orderList[position].bookingNo
        when (childText) {

            // 下一步是立即支付
            resources.getString(R.string.pay_immediately_text) ->
                if (orderList[position].orderInfo[0].activeStatus != "N") {
                    // Only the first item's activeStatus is checked here; payImmediately then
                    // checks every item through PayUtils before starting payment.
                    payImmediately(position)
                } else {
                    ToastUtil.showToast(context, "该商品已下架")
                }
            // 下一步是取消订单
            resources.getString(R.string.cancel_order_text) ->
                cancelOrder(position)
            // 下一步是立即确认收货
            resources.getString(R.string.confirm_receive_text) ->
                confirmReceived(position)
            //申请退款
            resources.getString(R.string.apply_refund_text) -> {
                // The refund and after-sale screens both receive the booking number, the total and
                // the order's full item list as parcelables.
                val grandTtl = orderList[position].grandTtl
                startActivity(
                    Intent(requireContext(), ApplyRefundActivity::class.java)
                        .putExtra("bookingNo", bookingNo)
                        .putExtra("grandTtl", grandTtl)
                        .putParcelableArrayListExtra("order_info", orderList[position].orderInfo)
                )
            }
            //退换售后
            resources.getString(R.string.apply_after_sale_text) -> {
                val grandTtl = orderList[position].grandTtl
                startActivity(
                    Intent(requireContext(), ChooseRefundTypeActivity::class.java)
                        .putExtra("bookingNo", bookingNo)
                        .putExtra("grandTtl", grandTtl)
                        .putParcelableArrayListExtra("order_info", orderList[position].orderInfo)
                )
            }
            // 查看物流
            resources.getString(R.string.check_delivery_text) ->
                startActivity(
                    Intent(requireContext(), DeliveryDetailActivity::class.java)
                        .putExtra("bookingNo", bookingNo)
                )
            // 评论
            resources.getString(R.string.comment_text) -> {
                // 跳到评论详情界面
                startActivity(
                    Intent(requireContext(), PublishCommentActivity::class.java)
                        .putExtra("order_status", orderStatus)
                        .putExtra("bookingNo", bookingNo)
                )
            }
            // 删除订单
            resources.getString(R.string.del_order_text) -> {
                deleteOrder(position)
            }
        }
    }

    /**
     * Load-more is disabled in initView, so this only closes the footer if the layout calls it
     * anyway.
     */
    override fun loadMore() {
        requireView().findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()

    }

    /**
     * Only ends the pull animation; no request is made and the list keeps its current rows.
     */
    override fun refresh() {
        requireView().findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()

    }

    /**
     * Shows the loading dialog and requests orders for orderStatus; on success it replaces
     * orderList with the response data, toggles the empty placeholder and redraws the whole
     * adapter, and completion hides the dialog.
     */
    fun getOrderList() {
        onDialogStart()
        service.getOrderList(orderStatus.toString())
            .enqueue(object :
                ServerCallback<List<DataOrder>>(requireContext()) {
                override fun success(
                    call: Call<BaseBean<List<DataOrder>>>,
                    response: Response<BaseBean<List<DataOrder>>>
                ) {
                    // Clearing first keeps repeated calls from duplicating rows, because the
                    // response replaces the list rather than appending to it.
                    if (orderList.isNotEmpty()) {
                        orderList.clear()
                    }
                    // response.body()!! throws if the server returns no body.
                    orderList.addAll(response.body()!!.data)

                    // The toast needs both a short page and page above 1; for example, 7 results
                    // with page 2 show it, while 10 results, or any count on page 1, do not.
                    if (response.body()!!.data.size < pageCount && page > 1) {
                        ToastUtil.showToast(context, getString(R.string.txt_nothing_tips))
                    }

                    // The placeholder layout is shown only when the fetched list is empty and
                    // hidden otherwise.
                    if (orderList.size == 0) {
                        rootView!!.findViewById<View>(R.id.layout_no_layout).visibility =
                            View.VISIBLE
                    } else
                        rootView!!.findViewById<View>(R.id.layout_no_layout).visibility =
                            View.GONE

                    orderRvAdapter.notifyDataSetChanged()
                }

                override fun fail(call: Call<BaseBean<List<DataOrder>>>, t: Throwable) {
                    ToastUtil.showToast(context, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    /**
     * Set in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var orderRvAdapter: MyOrderRvAdapter

    /**
     * 删除已完成的订单
     */
    private fun deleteOrder(position: Int) {
        // Yes hands this fragment and the row position to OrderListFragmentDeleteOrderClosure; No
        // only dismisses the dialog.
        AlertDialog.Builder(context)
            .setMessage("确认删除订单？")
            .setPositiveButton("是", OrderListFragmentDeleteOrderClosure(this, position))
            .setNegativeButton("否", null)
            .create().show()
    }

    /**
     * 取消待付款的订单
     */
    private fun cancelOrder(position: Int) {
        // Same dialog pattern as deleteOrder, with OrderListFragmentCancelOrderClosure handling
        // Yes.
        AlertDialog.Builder(context)
            .setMessage("确认取消订单？")
            .setPositiveButton("是", OrderListFragmentCancelOrderClosure(this, position))
            .setNegativeButton("否", null)
            .create().show()
    }

    /**
     * 确认收货
     * @param position  点击的item下标位置
     */
    private fun confirmReceived(position: Int) {
        // The position is captured when the button is tapped and is used again after the request
        // returns, to remove that row.
        onDialogStart()
        service.confirmReceived(orderList[position].bookingNo)
            .enqueue(object : ServerCallback<String>(requireContext()) {
                override fun success(
                    call: Call<BaseBean<String>>,
                    response: Response<BaseBean<String>>
                ) {
                    ToastUtil.showToast(context, "确认收货成功")
                    //移除当前的
                    orderList.removeAt(position)
                    orderRvAdapter.notifyItemRemoved(position)
                    // Rebinding 0 to size refreshes the positions of shifted rows; for example,
                    // removing row 2 of 5 leaves 4 rows, and rows 0 to 3 are rebound so later taps
                    // index correctly.
                    orderRvAdapter.notifyItemRangeChanged(0, orderList.size)
                    //通知全部fragment刷新数据
                    updateFragment(OrderStatus.ALL.ordinal)
                    //更新我的数据
                    updateMineInfo()

                }

                override fun fail(call: Call<BaseBean<String>>, t: Throwable) {
                    ToastUtil.showToast(context, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })

    }

    /**
     * 立即付款
     * 点击跳到界面进行支付
     */
    private fun payImmediately(position: Int) {
        // 先检查商品是否已经下架了
        if (PayUtils.hasUnderCarriage(orderList[position].orderInfo)) {
            ToastUtil.showToast(context, getString(R.string.under_carriage_text))
            return
        }
        val grandTtl = orderList[position].grandTtl
        val paymentSn = orderList[position].paymentSn
        val intent = Intent(context, PayOrderActivity::class.java)
        intent.putExtra("grandTtl", grandTtl)
        intent.putExtra("paymentSn", paymentSn)
        // The gift id is sent only when the first item's giftPrimeId is neither null nor empty.
        if (!TextUtils.isEmpty(orderList[position].orderInfo[0].giftPrimeId)) {
            intent.putExtra("gift.prime.id", orderList[position].orderInfo[0].giftPrimeId)
        }
        startActivity(intent)
    }

    /**
     * 通知订单列表刷新
     */
    internal fun updateFragment(orderStatus: Int) {
        // Posts under the target "update_order_list" with the status ordinal in mMsg;
        // confirmReceived passes OrderStatus.ALL.ordinal.
        busEvent.mTarget = "update_order_list"
        busEvent.mMsg = orderStatus
        EventBusManager.getInstance().post(busEvent)
    }

    internal fun updateMineInfo() {
        // mMsg is not reset, so this post still carries the value left by the last updateFragment
        // call.
        busEvent.mTarget = "update_mine_info"
        EventBusManager.getInstance().post(busEvent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 如果是取消订单
        if (requestCode == CANCEL_ORDER_CODE && resultCode == Activity.RESULT_OK) {
            // data!! and toInt throw if the extra is missing or not numeric, and the parsed
            // position must still be a valid index in orderList.
            val position = data!!.getStringExtra("item_position")
            orderList.removeAt(position.toInt())
            orderRvAdapter.notifyItemRemoved(position.toInt())
            orderRvAdapter.notifyItemRangeChanged(0, orderList.size)
        }

    }
}
