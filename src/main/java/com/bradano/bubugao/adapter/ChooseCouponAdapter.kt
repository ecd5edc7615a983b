/*
 * Binds each CouponInfo to a row with its amount after a yen sign, its minimum spend and its
 * expiry date. A tap passes the view and position to onItemClickListener and does nothing when
 * none is set.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.CouponInfo

class ChooseCouponAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: List<CouponInfo>
) : BaseRvAdapter<CouponInfo>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: CouponInfo, position: Int) {
        holder.setText(R.id.tv_price_sign, "\u00A5${data.couponAmt}")
        holder.setText(R.id.tv_coupon_des, "满${data.couConAmt}使用")
        holder.setText(R.id.tv_time, "有效期至${data.dateTo}")
        holder.getView(R.id.item_container).setOnClickListener { view ->
            onItemClickListener?.onItemClick(view, position)
        }
    }
}
