/*
 * Fills an order card from a DataOrder: the formatted order number, trade date, total, product
 * count, a nested goods list, the status text, and up to three action buttons. Which buttons
 * appear, and their text, depend on bookingStatus and, for most statuses, on the nested goods
 * adapter's hasBook(). The nested adapter is created once per view holder and then reused with new
 * data on each bind. Taps on goods and on the content area reach onItemClickListener as
 * onItemClick for the outer position. Taps on the buttons arrive as onItemChildClick with the
 * tapped button view.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.DataOrder
import com.bradano.bubugao.bean.OrderInfo
import com.bradano.bubugao.config.OrderStatus

class MyOrderRvAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<DataOrder>) : BaseRvAdapter<DataOrder>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: DataOrder, position: Int) {
        //订单号
        val bookNo: String = context.resources.getString(R.string.order_sn_text)
        // order_sn_text is a format string with one placeholder for bookingNo.
        val bookNoText:String = String.format(bookNo,data.bookingNo)
        holder.setText(R.id.tv_book_no, bookNoText)

        //交易时间
        holder.setText(R.id.tv_order_time, data.tradeDate)
        //合计
        if(data.grandTtl.toDouble()<=0) {
            // A total of zero or below, for example -5, is shown as "0.00". Any value above zero
            // is passed unchanged into price_text.
            val totalBal: String = context.resources.getString(R.string.price_text)
            holder.setText(R.id.tv_order_price, String.format(totalBal, "0.00"))
        }else{
            val totalBal: String = context.resources.getString(R.string.price_text)
            holder.setText(R.id.tv_order_price, String.format(totalBal, data.grandTtl))
        }
        //商品数量
        val pCount = context.resources.getString(R.string.order_product_count_text)
        // The product count comes from bookingAmount, not from the size of orderInfo.
        holder.setText(R.id.tv_order_product_count, String.format(pCount, data.bookingAmount))

        //商品列表
        val rvGoodsList: RecyclerView = holder.getView(R.id.rv_goods_list) as RecyclerView
        // A recycled holder already has a goods adapter, so only its data is swapped. The adapter
        // and layout manager are created only on the first bind of this holder.
        var adapter = rvGoodsList.adapter as GoodsRvAdapter?
        if (adapter != null) {
            adapter.setBindList(data.orderInfo)
        } else {
            adapter = GoodsRvAdapter(context!!, R.layout.item_product, data.orderInfo as MutableList<OrderInfo>)
            rvGoodsList.layoutManager = LinearLayoutManager(context)
            rvGoodsList.adapter = adapter
        }
        // The click listener is replaced on every bind so that a goods tap reports the outer row's
        // current position and holder.itemView, not the goods index. Child clicks inside goods are
        // ignored.
        adapter.setOnItemClickListener(object: OnItemClickListener{
            override fun onItemChildClick(childView: View, index: Int) {

            }
            override fun onItemClick(itemView: View, index: Int) {
               onItemClickListener?.onItemClick(holder.itemView,position)
            }

        })

        //订单状态
        val tvStatus = holder.getView(R.id.tv_order_status) as TextView
        tvStatus.text = data.bookingStatus
        val linearBtnContainer = holder.getView(R.id.linear_btn_container)// 容器
        val tvOrangeButton = holder.getView(R.id.tv_orange) as TextView// 橙色按钮
        val tvWhiteButton = holder.getView(R.id.tv_white) as TextView// 白色按钮
        val tvWhiteButton1 = holder.getView(R.id.tv_white1) as TextView// 白色按钮

        /** 按钮设置开始 */

        when (data.bookingStatus) {
            // The match is on the status string value. Each branch sets only the properties it
            // names; anything it leaves alone keeps what an earlier binding of this recycled
            // holder set, and a status matching no branch changes nothing.
            OrderStatus.WAIT_TO_PAY.value -> {//待支付
                linearBtnContainer.visibility = View.VISIBLE
                tvOrangeButton.visibility = View.VISIBLE
                tvWhiteButton1.visibility = View.VISIBLE
                tvWhiteButton.visibility = View.GONE
                tvOrangeButton.text = context.getString(R.string.pay_immediately_text)

                tvWhiteButton1.text = context.getString(R.string.cancel_order_text)
            }
            OrderStatus.WAIT_TO_DELIVERY.value -> {//待发货
                // For items awaiting delivery, the refund button is offered only when the goods
                // adapter reports hasBook(); otherwise the whole button bar is hidden.
                if(adapter.hasBook()) {
                    linearBtnContainer.visibility = View.VISIBLE
                    tvOrangeButton.visibility = View.GONE
                    tvWhiteButton.visibility = View.GONE
                    tvWhiteButton1.visibility = View.VISIBLE
                    tvWhiteButton1.text = context.getString(R.string.apply_refund_text)
                }else{
                    linearBtnContainer.visibility = View.GONE
                }
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.colorGray33))
            }
            // The orange button is restyled with a gray border and gray text to act as
            // confirm-receipt. The delivery check is always shown, and the refund option is added
            // only when hasBook() is true.
            OrderStatus.WAIT_TO_RECEIVE.value -> {
                linearBtnContainer.visibility = View.VISIBLE
                tvOrangeButton.visibility = View.VISIBLE
                tvWhiteButton1.visibility = View.VISIBLE
                tvOrangeButton.background = ContextCompat.getDrawable(context, R.drawable.border_gray_3r)
                tvOrangeButton.setTextColor(ContextCompat.getColor(context, R.color.colorGray33))

                tvWhiteButton1.text = context.resources.getString(R.string.check_delivery_text)
                tvOrangeButton.text = context.resources.getString(R.string.confirm_receive_text)
                if(adapter.hasBook()) {
                    tvWhiteButton.visibility = View.VISIBLE
                    tvWhiteButton.text = context.resources.getString(R.string.apply_refund_text)
                } else {
                    tvWhiteButton.visibility = View.GONE
                }
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.colorGray33))
            }
            // Comment is always offered, after-sale only with hasBook(), and the status text turns
            // green.
            OrderStatus.WAIT_TO_COMMENT.value -> {
                linearBtnContainer.visibility = View.VISIBLE
                tvOrangeButton.visibility = View.GONE
                tvWhiteButton1.visibility = View.VISIBLE
                tvWhiteButton1.text = context.resources.getString(R.string.comment_text)
                if(adapter.hasBook()) {
                    tvWhiteButton.visibility = View.VISIBLE
                    tvWhiteButton.text = context.resources.getString(R.string.apply_after_sale_text)
                } else {
                    tvWhiteButton.visibility = View.GONE
                }
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.colorGreen1F))
            }
            // Completed orders show after-sale and delivery-check buttons only with hasBook();
            // otherwise the bar is hidden and only the gray status text stays.
            OrderStatus.FINISHED.value -> {//已完成
                if (adapter.hasBook()) {
                    linearBtnContainer.visibility = View.VISIBLE
                    tvOrangeButton.visibility = View.GONE
                    tvWhiteButton.visibility = View.VISIBLE
                    tvWhiteButton.text = context.resources.getString(R.string.apply_after_sale_text)
                    tvWhiteButton1.visibility = View.VISIBLE
                    tvWhiteButton1.text = context.resources.getString(R.string.check_delivery_text)

                } else {
                    linearBtnContainer.visibility = View.GONE
                }
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.color_999999))
            }
            // Canceled orders offer only deletion, through the second white button.
            OrderStatus.CANCELED.value -> {
                linearBtnContainer.visibility = View.VISIBLE
                tvOrangeButton.visibility = View.GONE
                tvWhiteButton.visibility = View.GONE
                tvWhiteButton1.visibility = View.VISIBLE
                tvWhiteButton1.text = context.resources.getString(R.string.del_order_text)
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.color_999999))
            }
        }
        /** 按钮事件 */
        val listener = View.OnClickListener { v ->
            onItemClickListener?.onItemChildClick(v, position)
        }
        tvOrangeButton.setOnClickListener(listener)
        tvWhiteButton.setOnClickListener(listener)
        tvWhiteButton1.setOnClickListener(listener)
        /** 按钮设置结束 */
        holder.getView(R.id.cl_order_content).setOnClickListener{
            onItemClickListener?.onItemClick(it,position)
        }
    }
}
