/*
 * Lets the user pick a refund kind for an order. The booking number, total and order items arrive
 * as intent extras, and the two option rows share one click handler. That handler forwards the
 * same extras plus the chosen type code to ApplyRefundActivity.
 */
package com.bradano.bubugao.components.mine.refund

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.OrderInfo
import com.bradano.bubugao.config.RefundType

class ChooseRefundTypeActivity : ToolbarActivity(), View.OnClickListener {
    private lateinit var bookingNo: String
    private lateinit var grandTtl: String
    private lateinit var orderList: ArrayList<OrderInfo>

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_refund_type
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.apply_after_sale_text)
    }

    /**
     * All three extras go into non-null lateinit fields with no null checks, so the launching
     * intent must supply bookingNo, grandTtl and order_info.
     */
    override fun initParams(bundle: Bundle?) {
        bookingNo = intent.getStringExtra("bookingNo")
        grandTtl = intent.getStringExtra("grandTtl")
        orderList = intent.getParcelableArrayListExtra("order_info")
    }

    override fun initView(bundle: Bundle?) {}

    override fun initViewParams() {
        findViewById<ConstraintLayout>(R.id.cl_refund_of_all).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_refund_of_money).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the refund-of-all row maps to REFUND_ALL; any other view, including the money row,
        // falls to REFUND_MONEY.
        val tpye: Int = (if (v === findViewById<ConstraintLayout>(R.id.cl_refund_of_all)) RefundType.REFUND_ALL else RefundType.REFUND_MONEY).code
        startActivity(Intent(this, ApplyRefundActivity::class.java)
                .putExtra("refund_type", tpye)
                .putExtra("bookingNo", bookingNo)
                .putExtra("grandTtl", grandTtl)
                .putParcelableArrayListExtra("order_info", orderList))
    }
}
