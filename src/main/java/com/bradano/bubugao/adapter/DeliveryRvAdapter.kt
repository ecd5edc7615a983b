/*
 * Binds each row of a delivery-tracking list: every row gets the same formatted description and
 * time text whatever its string item holds, and the divider view R.id.line is hidden only on the
 * final row.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View

import com.bradano.bubugao.R

class DeliveryRvAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<String>
) : BaseRvAdapter<String>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: String, position: Int) {
        holder.setText(R.id.tv_delivery_desc, String.format(
            context.resources.getString(R.string.delivery_info_desc_text,
                "广州市",
                "快件已签收，感谢您使用中通快递！感谢使用中通快递，期待再次为您服务")
        ))
        holder.setText(R.id.tv_delivery_time, "2017-07-07 08:59:26")

        // Both branches are needed because a recycled holder keeps its last visibility; with 3
        // items, only position 2 hides the line.
        if (position == dataList.size - 1) holder.getView(R.id.line).visibility = View.GONE
        else holder.getView(R.id.line).visibility = View.VISIBLE
    }
}
