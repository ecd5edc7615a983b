/*
 * Lists orders with BaseQuickAdapter. Each order card holds a nested RecyclerView of its goods,
 * shown by OrderListCourseAdapter. The orderStatus passed to the constructor is fixed for the
 * adapter, so every row shows the same set of action buttons. The buttons are registered with
 * addOnClickListener, so their clicks go to BaseQuickAdapter's child-click listener.
 */
package com.bradano.bubugao.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.OrderDetailData
import com.bradano.bubugao.bean.OrderGoodsInfo

class OrderListAdapter(/*外围获取订单状态*/
        private val orderStatus: String, data: List<OrderDetailData>) : BaseQuickAdapter<OrderDetailData, BaseViewHolder>(R.layout.item_order_list, data) {

    /**
     * course
     */
    private fun initRecycleView(view: RecyclerView, list: List<OrderGoodsInfo>) {
        // Each bind creates a new layout manager and adapter, so the goods list is rebuilt from
        // item.goodsJsonList every time a row is bound.
        view.layoutManager = LinearLayoutManager(view.context)
        val learningAdapter = OrderListCourseAdapter(list)
        view.adapter = learningAdapter
    }

    override fun convert(helper: BaseViewHolder, item: OrderDetailData) {
        helper.setText(R.id.tvPrice, item.payAmount)
        // The rvClick area is registered in every status, including ones that have no branch
        // below.
        helper.addOnClickListener(R.id.rvClick)
        initRecycleView(helper.getView(R.id.rvGoods), item.goodsJsonList)
        // Only status "1" and "6" set button visibility. Any other status leaves the buttons as
        // the layout or the recycled row has them.
        when (orderStatus) {
            "1" -> {
                helper.setVisible(R.id.stvToLearn, false)
                        .setVisible(R.id.stvPayNow, true)
                        .setVisible(R.id.stvCancelOrder, true)
                helper.addOnClickListener(R.id.stvPayNow)
                        .addOnClickListener(R.id.stvCancelOrder)
            }
            "6" -> {
                helper.setVisible(R.id.stvToLearn, true)
                        .setVisible(R.id.stvPayNow, false)
                        .setVisible(R.id.stvCancelOrder, false)

                helper.addOnClickListener(R.id.stvToLearn)
                // The match ignores case, so an orderNo such as "GIFT123" gets the "去赠送" label,
                // and every other order gets "去学习".
                if (item.orderNo.contains("gift", true)) {
                    helper.setText(R.id.stvToLearn, "去赠送")
                } else {
                    helper.setText(R.id.stvToLearn, "去学习")
                }

            }
        }

    }

}
