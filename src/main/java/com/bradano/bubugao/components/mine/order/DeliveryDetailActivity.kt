/*
 * Shows the logistics details of one booking. initParams reads the booking number from the intent
 * and builds the list adapter. initViewParams attaches that adapter to the RecyclerView and calls
 * loadData, which requests the delivery detail over Retrofit and hands the result to setupView. A
 * progress dialog is opened before the request and closed in the callback's completion.
 */
package com.bradano.bubugao.components.mine.order

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.DeliveryRvAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataDelivery
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_delivery_detail.*

import retrofit2.Call
import retrofit2.Response

/**
 * 物流详情类
 */
class DeliveryDetailActivity : ToolbarActivity() {

    /**
     * 物流单列表数据
     */
    private val deliveryList: MutableList<String> = mutableListOf()
    private lateinit var deliveryRvAdapter: DeliveryRvAdapter
    /**
     * Set from the intent extra "bookingNo" in initParams; loadData reads it, so it must be
     * assigned before any load.
     */
    private lateinit var bookingNo: String

    override fun getLayoutId(): Int {
        return R.layout.activity_delivery_detail
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initParams(bundle: Bundle?) {
        bookingNo = intent.getStringExtra("bookingNo")
        deliveryRvAdapter = DeliveryRvAdapter(this, R.layout.item_delivery, deliveryList)
    }

    override fun initViewParams() {
        rv_delivery.layoutManager = LinearLayoutManager(this)
        // Uses deliveryRvAdapter, so initParams must already have run or this lateinit access
        // throws.
        rv_delivery.adapter = deliveryRvAdapter
        loadData()
    }

    override fun loadData() {
        onDialogStart()
        val retrofit = RetrofitUtils.getInstance()!!
        val retrofitService = retrofit.create(RetrofitService::class.java)
        retrofitService.getDeliveryDetail(bookingNo).enqueue(object : ServerCallback<DataDelivery>(this) {
            override fun success(call: Call<BaseBean<DataDelivery>>, response: Response<BaseBean<DataDelivery>>) {
                // The body is forced non-null, so a successful response without a body throws
                // here.
                setupView(response.body()!!.data)
            }

            override fun fail(call: Call<BaseBean<DataDelivery>>, t: Throwable) {
                ToastUtil.showToast(this@DeliveryDetailActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private  fun setupView(delivery: DataDelivery) {
        // getString fills the status and the tracking number into the string templates. The
        // product cover is taken from the first image URL only, so imgUrl must hold at least one
        // entry.
        tv_delivery_status.text = String.format(resources.getString(R.string.delivery_status_text, delivery.status))
        tv_delivery_num.text = String.format(resources.getString(R.string.delivery_num_text, delivery.logiNo))
        Glide.with(this)
                .load(delivery.imgUrl[0].url)
                .into(iv_product_cover)
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar_delivery_detail
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.delivery_detail_text)
    }
}
