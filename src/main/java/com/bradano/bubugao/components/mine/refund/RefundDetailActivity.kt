/*
 * Shows the refund detail for one booking: the screen reads the booking number and refund type
 * from the launching intent, binds an empty product list to the RecyclerView, then fetches the
 * refund detail from the server and fills the views with it. loadData depends on bookingNo, and
 * setupView depends on the adapter, so initParams must run before loadData. The response decides
 * the status icon and label by numeric refund status, fills the amount, order and applicant
 * fields, and shows the receiver block only for one refund type.
 */
package com.bradano.bubugao.components.mine.refund

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.GoodsRvAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataRefundDetail
import com.bradano.bubugao.bean.OrderInfo
import com.bradano.bubugao.config.RefundStatus
import com.bradano.bubugao.config.RefundType
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_refund_detail.*
import retrofit2.Call
import retrofit2.Response

/**
 * 退款详情
 */
class RefundDetailActivity : ToolbarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_refund_detail

    private lateinit var goodsRvAdapter: GoodsRvAdapter
    /**
     * The adapter is given this same list instance, so appending here and then calling
     * notifyDataSetChanged is how new rows reach the RecyclerView.
     */
    private val goodsList = mutableListOf<OrderInfo>()
    private lateinit var bookingNo: String
    private lateinit var refundType: String

    override fun getToolBarTitle(): String = resources.getString(R.string.refund_detail_text)

    override fun getToolBarId(): Int = R.id.toolbar

    override fun initParams(savedInstanceState: Bundle?) {
        // Both extras go into lateinit non-null Strings; refundType is later parsed with toInt, so
        // it must hold a numeric code.
        bookingNo = intent.getStringExtra("bookingNo")
        refundType = intent.getStringExtra("refund_type")
        // initList runs here, so rv_product must already be inflated when initParams is called.
        initList()
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        loadData()
    }

    override fun loadData() {
        // The progress dialog opened here is closed in completion, which the callback reaches
        // after either success or fail.
        onDialogStart()
        RetrofitUtils.getInstance()!!
            .create(RetrofitService::class.java)
            .getRefundDetail(bookingNo)
            .enqueue(object : ServerCallback<DataRefundDetail>(this@RefundDetailActivity) {
                override fun success(
                    call: Call<BaseBean<DataRefundDetail>>,
                    response: Response<BaseBean<DataRefundDetail>>
                ) {
                    // The non-null payload is handed to setupView, which fills every view from it.
                    setupView(response.body()!!.data)
                }

                override fun fail(call: Call<BaseBean<DataRefundDetail>>, t: Throwable) {
                    ToastUtil.showToast(this@RefundDetailActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    private fun setupView(data: DataRefundDetail) {
        // The status string is parsed to an Int and matched against three RefundStatus codes. Any
        // other code matches no branch, so the icon and label keep their layout defaults. A
        // non-numeric string makes toInt throw NumberFormatException.
        val status = data.refundStatus.toInt()
        when (status) {
            RefundStatus.WAIT_TO_CHECK.code -> {
                Glide.with(this)
                    .load(R.mipmap.ic_wait_for_check_status)
                    .into(layout_order_status.findViewById<ImageView>(R.id.iv_status))
                layout_order_status.findViewById<TextView>(R.id.tv_status)
                    .text = RefundStatus.WAIT_TO_CHECK.value
            }
            RefundStatus.CHECK_SUCCESS.code -> {
                Glide.with(this)
                    .load(R.mipmap.ic_check_success_status)
                    .into(layout_order_status.findViewById<ImageView>(R.id.iv_status))
                layout_order_status.findViewById<TextView>(R.id.tv_status)
                    .text = RefundStatus.CHECK_SUCCESS.value
                // tv_green is made visible only in the check-success state and is never hidden
                // again here.
                tv_green.visibility = View.VISIBLE
            }
            RefundStatus.REFUND_SUCCESS.code -> {
                Glide.with(this)
                    .load(R.mipmap.ic_refund_success_status)
                    .into(layout_order_status.findViewById<ImageView>(R.id.iv_status))
                layout_order_status.findViewById<TextView>(R.id.tv_status)
                    .text = RefundStatus.REFUND_SUCCESS.value
            }
        }

        // The price_text resource is used as a format pattern, with refundAmt as its argument.
        tv_refund_money.text =
            java.lang.String.format(resources.getString(R.string.price_text), data.refundAmt)
        // Items are appended to whatever the list already holds, and the adapter is then told that
        // the whole data set changed.
        goodsList.addAll(data.orderInfo)
        goodsRvAdapter.notifyDataSetChanged()
        tv_order_sn.text = data.bookingNo
        tv_refund_reason.text = data.reason
        tv_refund_desc.text =
            if (TextUtils.isEmpty((data.remark))) "无" else data.remark
        tv_apply_refund_time.text = data.applyTime
        tv_user_name.text = data.cusName
        tv_phone.text = data.cusMobile
        // For example, if refund_type parses to RefundType.REFUND_ALL.code, the receiver block
        // becomes visible and is filled. For any other code, the block keeps its layout
        // visibility.
        if (refundType.toInt() == RefundType.REFUND_ALL.code) {
            layout_receiver_info.visibility = View.VISIBLE
            layout_receiver_info.findViewById<TextView>(R.id.tv_receiver_name).text =
                data.receiver
            layout_receiver_info.findViewById<TextView>(R.id.tv_receiver_phone).text =
                data.mobile
            layout_receiver_info.findViewById<TextView>(R.id.tv_receiver_post_code).text =
                data.postcode
            layout_receiver_info.findViewById<TextView>(R.id.tv_receiver_address).text =
                data.address
        }
    }

    private fun initList() {
        goodsRvAdapter = GoodsRvAdapter(
            this, R.layout.item_product,
            goodsList
        )
        rv_product.layoutManager = LinearLayoutManager(this)
        rv_product.adapter = goodsRvAdapter
    }

    private fun checkHasBook(list: MutableList<OrderInfo>) {
        list.forEach {
        }
    }
}
