/*
 * Shows one order's details on an Android screen: its status, goods list, relief amount, total
 * price, order number and creation time, with buttons to copy the number, cancel the order or pay.
 * initViewParams takes either a parcelled OrderDetailData or an order number from the intent. With
 * only a number, it fetches the detail through the Retrofit service built in initParams. Both
 * paths end in initUI, which binds the views and wires the buttons to copyOrderNo, cancelOrder or
 * payImmediately. Each network call opens a loading dialog with onDialogStart and closes it in the
 * callback's completion.
 */
package com.bradano.bubugao.components.mine.order

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.OrderListCourseAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.OrderDetailData
import com.bradano.bubugao.bean.OrderGoodsInfo
import com.bradano.bubugao.components.order.PayOrderActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.PayUtils
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.decoration.MarginDividerDecoration

import kotlinx.android.synthetic.main.activity_order_detail2.*

import retrofit2.Call
import retrofit2.Response

class OrderDetail2Activity : ToolbarActivity() {

    /**
     * Assigned in initParams; because it is lateinit, any request made before that throws.
     */
    private lateinit var mApi: RetrofitService

    /**
     * The cancel request is sent only after the positive button is pressed; the negative button
     * just closes the dialog. onSuccess runs after the success toast.
     */
    private fun cancelOrder(orderNo: String, onSuccess: () -> Unit) {
        var dialog = AlertDialog.Builder(this).setMessage("确认取消订单？").setPositiveButton("确定") { _, _ ->
            onDialogStart()
            // The body nests the number under "order", e.g. {"order":{"orderNo":"A1"}}, the same
            // shape getOrderDetails sends.
            val map = mapOf(
                Pair("order", mapOf(
                    Pair("orderNo", orderNo)
                ))
            )
            val request = BaseRequest(map = map)
            mApi.cancelOrder(request)
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        ToastUtil.showToast(this@OrderDetail2Activity, "取消成功")
                        onSuccess()
                    }

                    // Closes the loading dialog that onDialogStart opened when the confirm button
                    // was pressed.
                    override fun completion() {
                        onDialogEnd()
                    }

                    // Shows the throwable's message as a toast; onSuccess is not called here.
                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(this@OrderDetail2Activity, t.message)
                    }
                })
        }.setNegativeButton("取消", null).create()
        dialog.show()
    }

    private fun copyOrderNo(orderNo: String) {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces whatever primary clip the clipboard held with a plain-text clip labelled
        // order_no.
        val data = ClipData.newPlainText("order_no", orderNo)
        cm.primaryClip = data
        ToastUtil.showToast(this, "订单号复制成功")
    }

    private fun getOrderDetails(orderNo: String, onSuccess: (OrderDetailData) -> Unit) {
        onDialogStart()
        val map = mapOf(
            Pair("order", mapOf(
                Pair("orderNo", orderNo)
            ))
        )
        val request = BaseRequest(map = map)
        mApi.getOrderDetails(request)
            .enqueue(object : ServerCallback<OrderDetailData>(this) {
                override fun success(
                    call: Call<BaseBean<OrderDetailData>>,
                    response: Response<BaseBean<OrderDetailData>>
                ) {
                    // Hands only the data field of the response body to the caller.
                    onSuccess(response.body()!!.data)
                }

                override fun completion() {
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<OrderDetailData>>, t: Throwable) {
                    ToastUtil.showToast(this@OrderDetail2Activity, t.message)
                }
            })
    }

    private fun initRecycleView(list: List<OrderGoodsInfo>) {
        rvGoods.layoutManager = LinearLayoutManager(this)
        rvGoods.adapter = OrderListCourseAdapter(list)
        // The divider uses colour color_ef, with 0.5dp and 10dp converted to pixels for this
        // screen.
        val dividerDecoration = MarginDividerDecoration(
            ContextCompat.getColor(this, R.color.color_ef),
            ScreenUtils.dp2px(this, 0.5f), ScreenUtils.dp2px(this, 10f), -1, 0, -1)
        rvGoods.addItemDecoration(dividerDecoration)
    }

    @SuppressLint("SetTextI18n")
    private fun initUI(orderDetail: OrderDetailData) {
        // Status "1" shows the unpaid icon and the bottom action bar. "5" shows cancelled. Any
        // other string, including unknown ones, is shown as paid. INVISIBLE hides the bar but
        // keeps its space.
        when (orderDetail.orderStatus) {
            "1" -> {
                ivOrderStatus.setImageResource(R.mipmap.icon_order_status_unpaid)
                tvOrderStatus.text = "待支付"
                llBottom.visibility = View.VISIBLE
            }
            "5" -> {
                ivOrderStatus.setImageResource(R.mipmap.icon_order_status_cancel)
                tvOrderStatus.text = "已取消"
                llBottom.visibility = View.INVISIBLE
            }
            else -> {
                ivOrderStatus.setImageResource(R.mipmap.icon_order_status_paid)
                tvOrderStatus.text = "已支付"
                llBottom.visibility = View.INVISIBLE
            }
        }
        initRecycleView(orderDetail.goodsJsonList)
        // Relief is coupons plus vouchers, parsed as doubles, only when both are non-null. "5" and
        // "10" give "￥15.0", because the sum is not formatted. If either is null the text is
        // "￥0.00".
        tvReliefPrice.text =
            if (orderDetail.coupons != null && orderDetail.vouchers != null) "￥" + (orderDetail.coupons.toDouble() + orderDetail.vouchers.toDouble()) else "￥0.00"
        tvTotalPrice.text = orderDetail.payAmount
        // Expects at least one goods item; the first item's name is used as the title.
        tvGoodsName.text = orderDetail.goodsJsonList[0].goods.goodsName
        // With three items the text becomes "<name> 等3个商品".
        if (orderDetail.goodsJsonList.size > 1)
            tvGoodsName.text =
                tvGoodsName.text.toString() + " 等" + orderDetail.goodsJsonList.size + "个商品"
        tvOrderNo.text = orderDetail.orderNo
        tvCreateTime.text = orderDetail.createTime
        // Copies the displayed text, which was set from orderDetail.orderNo just above.
        stvCopy.setOnClickListener { copyOrderNo(tvOrderNo.text.toString()) }
        stvCancelOrder.setOnClickListener {
            // The screen closes only after the server confirms the cancellation.
            cancelOrder(orderDetail.orderNo) {
                finish()
            }
        }
        stvPay.setOnClickListener {
            // Payment is blocked with a toast when PayUtils.hasUnderCarriage reports true for the
            // goods list.
            if (PayUtils.hasUnderCarriage(orderDetail.goodsJsonList)) {
                ToastUtil.showToast(
                    this@OrderDetail2Activity,
                    getString(R.string.under_carriage_text)
                )
            } else {
                payImmediately(orderDetail)
            }
        }
    }

    private fun payImmediately(data: OrderDetailData) {
        // These extra keys are what PayOrderActivity receives: the order number, pay number and
        // pay amount.
        val intent = Intent(this, PayOrderActivity::class.java)
        intent.putExtra("bookingNo", data.orderNo)
        intent.putExtra("paymentSn", data.payNo)
        intent.putExtra("grandTtl", data.payAmount)
        // Compares the order number with "gift" ignoring case; on a match, the first item's goods
        // id is also passed.
        if (data.orderNo.equals("gift", true))
            intent.putExtra("gift.goods.id", data.goodsJsonList[0].goods.goodsId)
        startActivity(intent)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initViewParams() {
        // Either the full detail is passed in, or it is loaded by order number
        val orderNo = intent.getStringExtra(ORDER_NO)
        val orderDetail = intent.getParcelableExtra<OrderDetailData>(ORDER_DETAIL)
        // The order number and the parcelled detail are both optional, but at least one must be
        // present.
        if (orderNo == null && orderDetail == null)
            throw Exception("order no. & orderDetail cannot be null at the same time")
        // A parcelled detail wins even when an order number is also present, so no request is
        // made.
        if (orderDetail != null) {
            initUI(orderDetail)
            return
        }
        // orderNo is non-null here, because the case where both are null has already thrown.
        getOrderDetails(orderNo) { orderDetail ->
            initUI(orderDetail)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_order_detail2

    override fun getToolBarId(): Int = R.id.toolbar

    override fun getToolBarTitle(): String = "订单详情"

    /**
     * Intent extra keys that callers use to pass in either the full detail or just the order
     * number.
     */
    companion object {
        const val ORDER_DETAIL = "order.detail"
        const val ORDER_NO = "order.no"
    }

    override fun initView(savedInstanceState: Bundle?) {
    }
}
