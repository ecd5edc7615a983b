/*
 * Shows an order's number and amount from the launch intent and pays it with Alipay's PayTask on a
 * worker thread. The result is handled back on the UI thread. Any resultStatus other than "9000"
 * only shows a toast. Success posts refresh events and moves on to the order list, or to
 * SendGiftActivity when a gift.prime.id extra was passed.
 */
package com.bradano.bubugao.components.order

import android.content.Intent
import android.os.Bundle
import com.alipay.sdk.app.PayTask
import com.bradano.bubugao.R
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.components.course.SendGiftActivity
import com.bradano.bubugao.components.mine.order.OrderListActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import kotlinx.android.synthetic.main.activity_pay_order.*

/**
 * 支付订单：支付成功后去订单列表（赠送的课程去赠送页），未支付则留在本页，订单仍为待付款
 */
class PayOrderActivity : ToolbarActivity() {
    private lateinit var paymentSn: String
    private lateinit var grandTtl: String
    // Null or empty means an ordinary purchase; any other value sends a successful payment on to
    // the gift page.
    private var giftPrimeId: String? = null

    override fun getLayoutId(): Int = R.layout.activity_pay_order

    override fun getToolBarId(): Int = R.id.toolbar

    override fun getToolBarTitle(): String = "支付订单"

    override fun initParams(savedInstanceState: Bundle?) {
        paymentSn = intent.getStringExtra("paymentSn")
        grandTtl = intent.getStringExtra("grandTtl")
        giftPrimeId = intent.getStringExtra("gift.prime.id")
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
        tv_order_sn.text = String.format(getString(R.string.order_sn_text1), paymentSn)
        tv_pay_money.text = String.format(getString(R.string.price_text), grandTtl)
        tv_pay.setOnClickListener { pay() }
    }

    /**
     * 支付宝支付不能在主线程调起，结果回到主线程处理
     */
    private fun pay() {
        onDialogStart()
        Thread {
            // The order string is built from the two extras, e.g.
            // out_trade_no=123&total_amount=9.90.
            val result = PayTask(this).payV2("out_trade_no=$paymentSn&total_amount=$grandTtl", true)
            runOnUiThread {
                // The dialog closes before the result is handled, whether or not the payment went
                // through.
                onDialogEnd()
                onPayResult(result)
            }
        }.start()
    }

    private fun onPayResult(result: Map<String, String>) {
        // 9000 支付成功
        if (result["resultStatus"] != "9000") {
            // A missing resultStatus key reads as null and also ends up here.
            showToast("支付未完成")
            return
        }
        showToast("支付成功")
        val busEvent = BusEvent()
        busEvent.mTarget = "update_mine_info"
        // Posted for both gift and ordinary purchases.
        EventBusManager.getInstance().post(busEvent)

        val intent = Intent()
        if (giftPrimeId.isNullOrEmpty()) {
            val courseEvent = BusEvent()
            courseEvent.mTarget = "update_mine_course"
            EventBusManager.getInstance().post(courseEvent)
            // type 0 equals OrderStatus.ALL.code.
            intent.putExtra("type", 0)
            intent.setClass(this, OrderListActivity::class.java)
        } else {
            intent.putExtra("gift.prime.id", giftPrimeId)
            intent.setClass(this, SendGiftActivity::class.java)
        }
        startActivity(intent)
        // finish comes after startActivity so that Back does not return to the paid page.
        finish()
    }
}
