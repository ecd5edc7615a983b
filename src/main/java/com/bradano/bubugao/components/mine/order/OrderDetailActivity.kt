/*
 * Shows one order's details, fetched by booking number, and offers the actions that the order's
 * status allows. initParams reads the launch extras and builds the Retrofit service and the goods
 * adapter. initViewParams wires the product list and then triggers the details request. On
 * success, setupView fills the text fields, appends the goods to the list shared with the adapter,
 * picks a status icon and relabels the bottom buttons. onClick then routes each tap by comparing
 * the tapped TextView's label with string resources, so the labels set in setupView decide which
 * screen or request each button leads to.
 */
package com.bradano.bubugao.components.mine.order

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.GoodsRvAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataOrderDetails
import com.bradano.bubugao.bean.OrderInfo
import com.bradano.bubugao.components.category.GoodsDetailsActivity
import com.bradano.bubugao.components.mine.comment.PublishCommentActivity
import com.bradano.bubugao.components.order.PayOrderActivity
import com.bradano.bubugao.config.OrderStatus
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ExitUtils
import com.bradano.bubugao.utils.PayUtils
import com.bradano.bubugao.utils.ToastUtil

import retrofit2.Call
import retrofit2.Response

/**
 * 订单详情
 */

class OrderDetailActivity : ToolbarActivity(), View.OnClickListener, BaseRvAdapter.OnItemClickListener {
    /**
     * Created in initParams; getOrderDetails and confirmReceived both use it, so initParams must
     * run before either.
     */
    lateinit var service: RetrofitService
    private lateinit var goodsRvAdapter: GoodsRvAdapter
    /**
     * The same instance is handed to the adapter, so changes here plus a notify call update the
     * list; onItemClick indexes it by adapter position and PayUtils checks it before payment.
     */
    private val goodsList = ArrayList<OrderInfo>()
    /**
     * paymentSn and grandTtl stay null until setupView runs; the pay branch of onClick passes both
     * as extras to PayOrderActivity.
     */
    private var paymentSn: String? = null
    private var grandTtl: String? = null
    /**
     * Holds the server's status code once details arrive; the branching in setupView uses
     * bookingStatus instead.
     */
    private var statusCode: String = "0"
    val busEvent = BusEvent()
    /**
     * Assigned from the "bookingNo" extra; it is the request parameter for both service calls and
     * the extra passed to the delivery and comment screens.
     */
    lateinit var bookingNo: String//订单号
    var position = "0"//订单列表Item位置

    override fun getLayoutId() = R.layout.activity_order_detail

    /**
     * 初始化系统组件
     */
    override fun initParams(savedInstanceState: Bundle?) {
        // The launching Intent must carry both string extras: getStringExtra returns null for a
        // missing key, and assigning that platform value to these non-null properties throws.
        bookingNo = intent.getStringExtra("bookingNo")
        position = intent.getStringExtra("item_position")
        // The !! throws if RetrofitUtils has no instance.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // Binds each OrderInfo in goodsList to the item_product layout.
        goodsRvAdapter = GoodsRvAdapter(this, R.layout.item_product, goodsList)

        goodsRvAdapter.setOnItemClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        findViewById<ConstraintLayout>(R.id.cl_logistics).setOnClickListener(this)

        // A null animator makes notifyDataSetChanged redraw without change animations; with nested
        // scrolling off, the list does not scroll on its own inside a scrolling parent.
        findViewById<RecyclerView>(R.id.rv_product).itemAnimator = null
        findViewById<RecyclerView>(R.id.rv_product).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_product).adapter = goodsRvAdapter
        findViewById<RecyclerView>(R.id.rv_product).isNestedScrollingEnabled = false

        // The request is started only after the views are wired, so setupView's lookups and the
        // adapter are ready when the response arrives.
        loadData()
    }

    override fun loadData() {
        getOrderDetails()
    }

    override fun getToolBarId() = R.id.toolbar

    override fun getToolBarTitle() = resources.getString(R.string.order_detail_text)

    /**
     * 界面
     */
    @SuppressLint("SetTextI18n")
    private fun setupView(details: DataOrderDetails) {
        // Cached here for the payment branch of onClick; the order number label below reads the
        // cached paymentSn.
        paymentSn = details.paymentSn
        grandTtl = details.grandTtl

        findViewById<TextView>(R.id.tv_user_name).text = resources.getString(R.string.user_name_text, details.cname)
        findViewById<TextView>(R.id.tv_phone).text = String.format(resources.getString(R.string.phone_text), details.cmobile)
        findViewById<TextView>(R.id.tv_order_sn).text = String.format(resources.getString(R.string.order_sn_text1), paymentSn)
        findViewById<TextView>(R.id.tv_order_create_time).text = String.format(resources.getString(R.string.create_time_text, details.tradeDate))
        statusCode = details.statusCode

        // Appends rather than replaces, so the adapter shows every item that has ever been added
        // to goodsList.
        goodsList.addAll(details.orderInfo)
        goodsRvAdapter.notifyDataSetChanged()

        findViewById<TextView>(R.id.tv_postage_fee).text = String.format(resources.getString(R.string.price_text, details.postFee))
        // Any minus sign is stripped before formatting into the discount template, so a coupon
        // amount of "-5.00" is shown as "5.00"; the same applies to insteadAmt below.
        findViewById<TextView>(R.id.tv_voucher_price).text = String.format(resources.getString(R.string.discount_text, details.couponAmt.replace("-", "")))
        findViewById<TextView>(R.id.tv_cash_voucher_price).text = String.format(resources.getString(R.string.discount_text, details.insteadAmt.replace("-", "")))
        findViewById<TextView>(R.id.tv_total).text = String.format(resources.getString(R.string.price_text), grandTtl)

        // The status text and icon live inside the included layout_order_status, so both are
        // looked up through that view.
        val tvStatus = findViewById<View>(R.id.layout_order_status).findViewById<TextView>(R.id.tv_status)
        tvStatus.text = details.bookingStatus
        // This default icon stays for canceled, finished and waiting-for-comment orders, and for
        // any status that matches no branch.
        var mipmap = R.mipmap.ic_wait_for_comment_status

        // 已取消
        if (details.bookingStatus == OrderStatus.CANCELED.value) {
            findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.GONE
        }
        // 已完成
        else if (details.bookingStatus == OrderStatus.FINISHED.value) {
            findViewById<TextView>(R.id.tv_address).text = String.format(resources.getString(R.string.address_content_text, details.receiveJson.pv, details.receiveJson.ct, details.receiveJson.dt, details.receiveJson.da))
            findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.GONE
        }
        // 待付款
        else if (details.bookingStatus == OrderStatus.WAIT_TO_PAY.value) {
            // Shows the total row and relabels the orange button to cancel; the green button keeps
            // the label from its layout, and onClick acts on it only if that label equals one of
            // the compared strings.
            mipmap = R.mipmap.ic_wait_for_pay_status

            findViewById<TextView>(R.id.tv_address).text = String.format(resources.getString(R.string.address_content_text, details.receiveJson.pv, details.receiveJson.ct, details.receiveJson.dt, details.receiveJson.da))

            findViewById<LinearLayout>(R.id.ll_total).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_total_price).text = String.format(resources.getString(R.string.price_text), details.grandTtl)

            findViewById<TextView>(R.id.tv_orange_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_orange_btn).text = resources.getString(R.string.cancel_order_text)
            findViewById<TextView>(R.id.tv_orange_btn).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_green_btn).setOnClickListener(this)
        }
        // 待配货
        else if (details.bookingStatus == OrderStatus.WAIT_TO_DELIVERY.value) {
            mipmap = R.mipmap.ic_wait_for_delivery_status
            findViewById<TextView>(R.id.tv_address).text = String.format(resources.getString(R.string.address_content_text, details.receiveJson.pv, details.receiveJson.ct, details.receiveJson.dt, details.receiveJson.da))

            findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.GONE
        }
        // 待评价
        else if (details.bookingStatus == OrderStatus.WAIT_TO_COMMENT.value) {
            // Only the green button is relabelled, to the comment action; the orange button keeps
            // whatever visibility the layout gives it.
            findViewById<TextView>(R.id.tv_address).text = String.format(resources.getString(R.string.address_content_text, details.receiveJson.pv, details.receiveJson.ct, details.receiveJson.dt, details.receiveJson.da))
            findViewById<TextView>(R.id.tv_green_btn).text = resources.getString(R.string.comment_text)
            findViewById<TextView>(R.id.tv_green_btn).setOnClickListener(this)
        }
        // 待收货
        else if (details.bookingStatus == OrderStatus.WAIT_TO_RECEIVE.value) {
            // In this state the orange button opens the delivery screen and the green button
            // confirms receipt; cl_logistics is hidden here, although its click would open the
            // same delivery screen.
            mipmap = R.mipmap.ic_wait_for_receive_status
            findViewById<TextView>(R.id.tv_address).text = String.format(resources.getString(R.string.address_content_text, details.receiveJson.pv, details.receiveJson.ct, details.receiveJson.dt, details.receiveJson.da))
            findViewById<TextView>(R.id.tv_orange_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_orange_btn).text = resources.getString(R.string.check_delivery_text)
            findViewById<TextView>(R.id.tv_orange_btn).setOnClickListener(this)

            findViewById<TextView>(R.id.tv_green_btn).text = resources.getString(R.string.confirm_receive_text)
            findViewById<TextView>(R.id.tv_green_btn).setOnClickListener(this)

            findViewById<ConstraintLayout>(R.id.cl_logistics).visibility = View.GONE
        }

        // Loads the chosen mipmap resource id into the status image; this runs for every status.
        Glide.with(this).load(mipmap).into(findViewById<View>(R.id.layout_order_status).findViewById<ImageView>(R.id.iv_status))

        // 是否显示发票信息
        if (details.invFlag == 1) {
            findViewById<TextView>(R.id.tv_invoice_title).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_invoice_content).visibility = View.VISIBLE

            // 发票类型
            when (details.invSeq) {
            // 电子发票
                1 -> {
                    findViewById<TextView>(R.id.tv_invoice_type).text = resources.getString(R.string.invoice_type_e)
                }

                // 纸质发票
                2 -> {
                    findViewById<TextView>(R.id.tv_invoice_type).text = resources.getString(R.string.invoice_type_paper)
                }
            }

            // 发票抬头类型
            when (details.invTitleType) {
            // 发票头：单位名称
                0 -> {
                    // Only a company title fills the registration number; a personal title leaves
                    // tv_invoice_num as it is.
                    findViewById<TextView>(R.id.tv_invoice_id).text = resources.getString(R.string.invoice_title_type_company)
                    findViewById<TextView>(R.id.tv_invoice_num).text = details.invRegNo
                }
                // 发票头：个人
                1 -> {
                    findViewById<TextView>(R.id.tv_invoice_id).text = resources.getString(R.string.invoice_title_type_person)
                }
            }

            // 开票内容
            findViewById<TextView>(R.id.tv_invoice_content).text = details.invContent

            // 订单号
            paymentSn = details.paymentSn
            // 订单总额
            grandTtl = details.grandTtl
        }

    }

    /**
     * 获取订单详情
     */
    private fun getOrderDetails() {
        // The loading dialog opens here; completion() below is where onDialogEnd closes it.
        onDialogStart()
        service.getOrderDetails(bookingNo).enqueue(object : ServerCallback<DataOrderDetails>(this) {
            override fun success(call: Call<BaseBean<DataOrderDetails>>, response: Response<BaseBean<DataOrderDetails>>) {
                // The !! throws if the response has no body; otherwise the data object goes
                // straight into setupView.
                response.body()!!.data.let { setupView(it) }
            }
            override fun fail(call: Call<BaseBean<DataOrderDetails>>, t: Throwable) {
                // Shows the throwable's message as the error text.
                ToastUtil.showToast(this@OrderDetailActivity, t.message)
            }
            override fun completion() {
                onDialogEnd()
            }
        })

    }

    override fun onClick(v: View?) {
        val btnString: String
        //订单详情物流跳到物流界面
       if( v ==findViewById<ConstraintLayout>(R.id.cl_logistics) ){
           startActivity(Intent(this, DeliveryDetailActivity::class.java).putExtra("bookingNo", bookingNo))
           return
        }else{
            btnString =(v as TextView).text.toString()
       }

        //订单状态按钮（查看物流。。）
        if (btnString == resources.getString(R.string.check_delivery_text)) {
            startActivity(Intent(this, DeliveryDetailActivity::class.java).putExtra("bookingNo", bookingNo))
        }
        //订单状态 确认收货
        else if (btnString == resources.getString(R.string.confirm_receive_text)) {
            confirmReceived()
        }
        //订单状态 评价
        else if (btnString == resources.getString(R.string.comment_text)) {
            startActivity(Intent(this, PublishCommentActivity::class.java)
                    .putExtra("bookingNo", bookingNo))
        }
        //订单状态取消
        else if (btnString == resources.getString(R.string.cancel_order_text)) {
            cancelOrder()
        }
        //订单状态付款
        else if (btnString == resources.getString(R.string.pay_text)) {
            //订单中是否有已下架的商品
            if (PayUtils.hasUnderCarriage(goodsList)) {
                ToastUtil.showToast(this,getString(R.string.under_carriage_text))
                return
            }
            //跳到支付界面
            startActivity(Intent(this, PayOrderActivity::class.java)
                    .putExtra("grandTtl", grandTtl)
                    .putExtra("paymentSn", paymentSn))
        }
    }

    /**
     * 订单详情商品可点击，点击跳到商品详情
     */
    override fun onItemClick(itemView: View, i: Int) {
        // i is the adapter position, which matches goodsList because the adapter was built on that
        // same list.
        var intent = Intent()
        intent.setClass(this, GoodsDetailsActivity::class.java)
        intent.putExtra("goods_id",  goodsList[i].goodsId)
        startActivity(intent)
    }

    /**
     * Clicks on child views inside a goods item are ignored.
     */
    override fun onItemChildClick(childView: View, i: Int) {

    }
    /**
     * 取消订单
     */
    private fun cancelOrder() {
        // Choosing "是" runs CancelOrderClickListener with this activity; choosing "否" passes a
        // null listener, so the dialog just closes.
        AlertDialog.Builder(this)
                .setMessage("确认取消订单？")
                .setPositiveButton("是", CancelOrderClickListener(this))
                .setNegativeButton("否", null)
                .create()
                .show()
    }

    /**
     * 调用接口：确认收货
     */
    private fun confirmReceived() {
        // On success this shows a toast and then calls ExitUtils.exitDelay with this activity and
        // 1000; on failure it shows the error message. In both cases completion() closes the
        // loading dialog opened here.
        onDialogStart()
        service.confirmReceived(bookingNo).enqueue(object : ServerCallback<String>(this) {
            override fun success(call: Call<BaseBean<String>>, response: Response<BaseBean<String>>) {
                ToastUtil.showToast(this@OrderDetailActivity, "确认收货成功")

                ExitUtils.exitDelay(this@OrderDetailActivity, 1000)
            }
            override fun fail(call: Call<BaseBean<String>>, t: Throwable) {
                ToastUtil.showToast(this@OrderDetailActivity, t.message)
            }
            override fun completion() {
                onDialogEnd()
            }
        })


    }
}
