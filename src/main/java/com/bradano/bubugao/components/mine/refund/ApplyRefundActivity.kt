/*
 * Submits a refund request for one order. The booking number, refund type, ordered goods and total
 * amount arrive as intent extras. The screen lists the goods and shows the type and amount, and
 * the commit button sends the reason and remark once a reason has been entered. A successful
 * request closes the screen.
 */
package com.bradano.bubugao.components.mine.refund

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.GoodsRvAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.OrderInfo
import com.bradano.bubugao.config.RefundType
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_apply_refund.*
import retrofit2.Call
import retrofit2.Response

/**
 * 申请退款：未说明类型时为仅退款
 */
class ApplyRefundActivity : ToolbarActivity() {
    /**
     * Set from the bookingNo extra in initParams; reading it before that throws.
     */
    private lateinit var bookingNo: String
    /**
     * Holds a RefundType code rather than the enum, because it is read as an Int extra and sent as
     * text.
     */
    private var refundType = RefundType.REFUND_MONEY.code
    private val goodsList = ArrayList<OrderInfo>()

    override fun getLayoutId(): Int = R.layout.activity_apply_refund

    override fun getToolBarId(): Int = R.id.toolbar

    override fun getToolBarTitle(): String = resources.getString(R.string.apply_refund_text)

    override fun initParams(savedInstanceState: Bundle?) {
        bookingNo = intent.getStringExtra("bookingNo")
        // Without a refund_type extra the request uses the REFUND_MONEY code.
        refundType = intent.getIntExtra("refund_type", RefundType.REFUND_MONEY.code)
        // The order_info extra must hold OrderInfo parcels, which are copied into goodsList for
        // the adapter.
        goodsList.addAll(intent.getParcelableArrayListExtra("order_info"))
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
        rv_product.layoutManager = LinearLayoutManager(this)
        rv_product.adapter = GoodsRvAdapter(this, R.layout.item_product, goodsList)
        // first throws if no RefundType has the received code, for example when the caller passes
        // an unknown number.
        tv_refund_type.text = String.format(getString(R.string.refund_type_text1), RefundType.values().first { it.code == refundType }.value)
        // The amount is the grandTtl extra as a raw string, placed into the price template without
        // any parsing.
        tv_refund_money.text = String.format(getString(R.string.price_text), intent.getStringExtra("grandTtl"))
        tv_commit_refund.setOnClickListener { applyRefund() }
    }

    private fun applyRefund() {
        val reason = et_refund_reason.text.toString().trim()
        // The reason is trimmed, so input made only of whitespace counts as missing; the remark
        // may be empty.
        if (TextUtils.isEmpty(reason)) {
            ToastUtil.showToast(this, "请填写退款原因")
            return
        }
        onDialogStart()
        // A service is created just for this request, and refundType is sent as its decimal
        // string.
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
            .applyRefund(bookingNo, "$refundType", reason, et_refund_remark.text.toString().trim())
            .enqueue(object : ServerCallback<Any>(this) {
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    ToastUtil.showToast(this@ApplyRefundActivity, "申请已提交，等待审核")
                    finish()
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    ToastUtil.showToast(this@ApplyRefundActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }
}
