/*
 * Fills each row of a refund list with a formatted refund number, the apply time, a status label,
 * and action buttons that depend on the refund status. It also shows a text for the refund type
 * and a nested GoodsRvAdapter list of the order's goods. Both the status and the type are parsed
 * from strings into ints and matched against RefundStatus and RefundType codes. Taps on the action
 * buttons are forwarded through onItemChildClick. Taps on the content area, or on any goods item,
 * are forwarded through onItemClick with this row's position.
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
import com.bradano.bubugao.bean.DataRefund
import com.bradano.bubugao.bean.OrderInfo
import com.bradano.bubugao.config.RefundStatus
import com.bradano.bubugao.config.RefundType

class RefundRvAdapter(context: Context, @LayoutRes layoutId: Int, mData: List<DataRefund>) :
    BaseRvAdapter<DataRefund>(context, layoutId, mData) {

    override fun convert(holder: ViewHolder, data: DataRefund, position: Int) {
        // The refund_sn_text resource is a format string, and refundNo fills its placeholder.
        val string =
            String.format(context.resources.getString(R.string.refund_sn_text), data.refundNo)
        holder.setText(R.id.tv_refund_sn, string)
        holder.setText(R.id.tv_refund_time, data.applyTime)
        val tvStatus = holder.getView(R.id.tv_refund_status) as TextView
        val tvAction = holder.getView(R.id.tv_back_out_order) as TextView
        val tvWhite = holder.getView(R.id.tv_white) as TextView
        val tvWhite1 = holder.getView(R.id.tv_white1) as TextView
        // Integer.parseInt throws NumberFormatException when refundStatus is not a decimal
        // integer. Codes other than the three handled here leave the buttons, the status text and
        // its color as the view last had them.
        val refundStatusInt = Integer.parseInt(data.refundStatus)
        when (refundStatusInt) {
            // Each status shows its own set of buttons. Awaiting check shows only tvWhite1 ("check
            // detail"). Check success shows tvWhite ("fill delivery form") and tvWhite1, with a
            // fixed two-line status string in gray. Refund success shows only tvAction ("check
            // detail") in green.
            RefundStatus.WAIT_TO_CHECK.code -> {
                tvAction.visibility = View.GONE
                tvWhite1.visibility = View.VISIBLE
                tvWhite.visibility = View.GONE
                tvWhite1.text = context.getString(R.string.check_detail_text)
                tvStatus.text = RefundStatus.WAIT_TO_CHECK.value
            }
            RefundStatus.CHECK_SUCCESS.code -> {
                tvAction.visibility = View.GONE
                tvWhite1.visibility = View.VISIBLE
                tvWhite.visibility = View.VISIBLE
                tvWhite.text = context.resources.getString(R.string.fill_delivery_form_text)
                tvWhite1.text = context.resources.getString(R.string.check_detail_text)
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorGray66))
                tvStatus.text = "待退货\n审核通过"
            }
            RefundStatus.REFUND_SUCCESS.code -> {
                tvAction.visibility = View.VISIBLE
                tvWhite.visibility = View.GONE
                tvWhite1.visibility = View.GONE
                tvAction.text = context.resources.getString(R.string.check_detail_text)
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorGreen1F))
                tvStatus.text = RefundStatus.REFUND_SUCCESS.value
            }
        }

        // refundType is parsed the same way. Its matching RefundType value is put into the
        // refund_type_text1 format string, and a code that matches neither case leaves
        // tv_refund_type unchanged.
        val refundTypeInt = Integer.parseInt(data.refundType)
        when (refundTypeInt) {
            RefundType.REFUND_MONEY.code -> {
                val format =
                    String.format(context.resources.getString(R.string.refund_type_text1), RefundType.REFUND_MONEY.value)
                holder.setText(R.id.tv_refund_type, format)
            }
            RefundType.REFUND_ALL.code -> {
                val format =
                    String.format(context.resources.getString(R.string.refund_type_text1), RefundType.REFUND_ALL.value)
                holder.setText(R.id.tv_refund_type, format)
            }
        }
        // One listener serves all three action buttons, so the receiver must tell them apart by
        // the view id.
        val listener =
            View.OnClickListener { v -> onItemClickListener?.onItemChildClick(v, position) }
        tvAction.setOnClickListener(listener)
        tvWhite.setOnClickListener(listener)
        tvWhite1.setOnClickListener(listener)
        val rvRefund = holder.getView(R.id.rv_refund) as RecyclerView
        // A recycled row already has a nested adapter, so only its data is swapped with
        // setBindList. A new row gets a fresh GoodsRvAdapter and a vertical LinearLayoutManager.
        var adapter: GoodsRvAdapter? = rvRefund.adapter as GoodsRvAdapter?
        if (adapter != null)
            adapter.setBindList(data.orderInfo)
        else {
            adapter = GoodsRvAdapter(context, R.layout.item_product, data.orderInfo as MutableList<OrderInfo>)
            rvRefund.layoutManager = LinearLayoutManager(context)
            rvRefund.adapter = adapter
        }
        // The listener is set again on every bind so that it holds this row's current position.
        // Child clicks inside the goods list are ignored. An item click is reported as a click on
        // the whole outer row, passing holder.itemView and the outer position.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemChildClick(childView: View, childPosition: Int) {
            }

            override fun onItemClick(itemView: View, itemPosition: Int) {
                onItemClickListener?.onItemClick(holder.itemView, position)
            }
        })
        // A tap on the content area also counts as an item click on this row.
        holder.getView(R.id.cl_refund_content).setOnClickListener {
            onItemClickListener?.onItemClick(
                it,
                position
            )
        }
    }
}
