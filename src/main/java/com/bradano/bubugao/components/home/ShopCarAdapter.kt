/*
 * Binds shopping cart rows and keeps their selection and quantity in the shared mDatas list.
 * Tapping a tick flips that row and reports through OnAllSelectListener whether every row is now
 * selected. The minus and plus buttons replace the row with a new quantity and post a bus event so
 * the total price can be recalculated elsewhere.
 */
package com.bradano.bubugao.components.home

import android.content.Context
import android.support.annotation.LayoutRes
import android.widget.ImageView
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.bean.DataCart
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager

/**
 * 购物车列表：勾选商品、加减数量
 */
class ShopCarAdapter(context: Context, @LayoutRes layoutId: Int, private val mDatas: MutableList<DataCart>) :
    BaseRvAdapter<DataCart>(context, layoutId, mDatas) {

    /**
     * Optional; while it is unset, changes to the select-all state are not reported.
     */
    private var listener: OnAllSelectListener? = null

    fun setListener(listener: OnAllSelectListener) {
        this.listener = listener
    }

    /**
     * Sets every row to the same state, as a select-all control would, and redraws the whole list.
     */
    fun setAllSelect(select: Boolean) {
        mDatas.forEach { it.select = select }
        notifyDataSetChanged()
    }

    override fun convert(holder: ViewHolder, data: DataCart, position: Int) {
        holder.setText(R.id.tv_product_name, data.goodsName)
        holder.setText(R.id.tv_product_price, String.format(context.getString(R.string.price_text), data.actPrice))
        holder.setText(R.id.shop_num, data.amt)
        holder.setImageRes(context, data.imgUrl, R.id.riv_product_cover)

        val ivChoose = holder.getView<ImageView>(R.id.iv_choose)
        ivChoose.setImageResource(if (data.select) R.mipmap.ic_course_tick_selected else R.mipmap.ic_course_tick)
        ivChoose.setOnClickListener {
            data.select = !data.select
            notifyItemChanged(position)
            // all returns true on an empty list, so an empty cart reports as fully selected.
            listener?.selectAllState(mDatas.all { it.select })
        }
        // amt is stored as a string and parsed with toInt, so a non-numeric amount throws when the
        // button is tapped.
        holder.getView(R.id.shop_jian).setOnClickListener { changeAmt(position, data.amt.toInt() - 1) }
        holder.getView(R.id.shop_jia).setOnClickListener { changeAmt(position, data.amt.toInt() + 1) }
    }

    private fun changeAmt(position: Int, amt: Int) {
        // Quantities below 1 are rejected, so pressing minus at 1 does nothing.
        if (amt < 1) return
        // The row is replaced with a copy that holds the new amount, rather than changed in place.
        mDatas[position] = mDatas[position].copy(amt = "$amt")
        notifyItemChanged(position)
        // 数量变了，重新计算合计
        val busEvent = BusEvent()
        busEvent.mTarget = "update_shop_car_price"
        EventBusManager.getInstance().post(busEvent)
    }

    interface OnAllSelectListener {
        fun selectAllState(selected: Boolean)
    }
}
