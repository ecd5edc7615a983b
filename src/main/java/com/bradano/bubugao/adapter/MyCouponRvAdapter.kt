/*
 * Shows coupons of one type, fixed for the whole adapter: 0 unused, 1 used, anything else expired.
 * The type decides the button text, the badge color and whether the button does anything. Only
 * unused coupons pass their position and seq to userCoupon.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.view.View
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.CouponInfo
import com.bradano.bubugao.utils.NumberUtils

/**
 * 我的优惠券：type 0 未使用，1 已使用，2 已过期
 */
class MyCouponRvAdapter(context: Context, private val type: Int, @LayoutRes layoutId: Int, datas: MutableList<CouponInfo>) :
    BaseRvAdapter<CouponInfo>(context, layoutId, datas) {

    private var listener: OnClickCouponListener? = null

    fun setListener(listener: OnClickCouponListener) {
        this.listener = listener
    }

    override fun convert(holder: ViewHolder, data: CouponInfo, position: Int) {
        // The discount-rate block and the select radio button are hidden on every row of this
        // list.
        holder.getView(R.id.rlZheDiscount).visibility = View.GONE
        holder.getView(R.id.rbSelect).visibility = View.GONE
        // The amount goes through NumberUtils.nicelyFmt. The threshold and expiry date are placed
        // as received inside fixed Chinese text.
        holder.setText(R.id.tvAreaDiscount, NumberUtils.nicelyFmt(data.couponAmt))
        holder.setText(R.id.tvUnRange, "满" + data.couConAmt + "元可用")
        holder.setText(R.id.tvTime, "有效期至" + data.dateTo)

        val stvGetBtn = holder.getView<SuperTextView>(R.id.stvGetBtn)
        stvGetBtn.text = when (type) {
            0 -> "去使用"
            1 -> "已使用"
            else -> "已过期"
        }
        holder.getView<SuperTextView>(R.id.stvAreaDiscount).setSolid(ContextCompat.getColor(context,
                if (type == 0) R.color.color_678CD6 else R.color.color_cccccc))
        stvGetBtn.setOnClickListener {
            if (type == 0) listener?.userCoupon(position, data.seq)
        }
    }

    interface OnClickCouponListener {
        fun getCouponClick(position: Int, couponId: String)
        fun userCoupon(position: Int, couponId: String)
    }
}
