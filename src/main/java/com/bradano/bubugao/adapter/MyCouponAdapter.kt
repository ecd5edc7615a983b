/*
 * Fills one recycled coupon row from a CouponDetail, using the context, ViewHolder and optional
 * onItemClickListener that BaseRvAdapter provides. convert first sets what every coupon shares: it
 * hides the get button and the selector, resets the half-circle mask, and fills the minimum-amount
 * text and validity range. It then branches on cardType to choose which value block shows, which
 * title icon goes before the title, and which badge colour is used. State -1 or 2 switches each of
 * the three card types to its grey icon and grey badge.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.CouponDetail
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.NumberUtils
import com.bradano.bubugao.utils.TimeUtils

class MyCouponAdapter(context: Context, var type: Int, @LayoutRes resource: Int, datas: MutableList<CouponDetail>) : BaseRvAdapter<CouponDetail>(context, resource, datas) {

    override fun convert(holder: ViewHolder, data: CouponDetail, position: Int) {
        // These two controls are hidden on every bind, so rows from this adapter never show them,
        // whatever a recycled holder last displayed.
        holder.getView<View>(R.id.stvGetBtn).visibility = View.INVISIBLE
        holder.getView<View>(R.id.rbSelect).visibility = View.INVISIBLE
        // The background is set again on every bind, so this row always has the same mask
        // whichever holder is reused.
        holder.getView<View>(R.id.halfCircleMask).background = ContextCompat.getDrawable(context, R.drawable.shape_half_circle_f6_mask)
        holder.setText(R.id.tvUnRange, "满" + data.minOrderamount + "元可用")
        // Both timestamps go through the same year-month-day formatter and are joined as "begin -
        // end".
        holder.setText(R.id.tvTime, TimeUtils.getFormatTimeYMD(data.validBegintime) + " - " + TimeUtils.getFormatTimeYMD(data.validEndtime))
        // The listener is replaced on each bind and passes the position given to this bind;
        // nothing happens when no onItemClickListener is set.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(it, position)
        }

        // Only cardType 1, 2 and 3 are handled; any other value changes none of the views below,
        // so they keep what the holder showed before.
        when (data.cardType) {
            1 //代金券
            -> {
                holder.getView<View>(R.id.rlManYuanDiscount).visibility = View.VISIBLE
                holder.getView<View>(R.id.rlZheDiscount).visibility = View.GONE
                // State -1 or 2 selects the disabled icon and color_cccccc; any other state gets
                // the normal icon and color_678CD6. For example, a cash coupon with state 2 shows
                // icon_coupon_cash_disable on a grey badge.
                if (data.state == -1 || data.state == 2) {
                    (holder.getView<View>(R.id.name) as TextView).setText(CommonUtils.getSpannableText(context, data.title, R.mipmap.icon_coupon_cash_disable))
                    (holder.getView<View>(R.id.stvAreaDiscount) as SuperTextView).setSolid(ContextCompat.getColor(context, R.color.color_cccccc))
                } else {
                    //选择样式的图标
                    (holder.getView<View>(R.id.name) as TextView).setText(CommonUtils.getSpannableText(context, data.title, R.mipmap.icon_coupon_cash))
                    (holder.getView<View>(R.id.stvAreaDiscount) as SuperTextView).setSolid(ContextCompat.getColor(context, R.color.color_678CD6))
                }
                (holder.getView<View>(R.id.tvAreaDiscount) as TextView).setText(NumberUtils.nicelyFmt(data.keyvalue))
            }
            // Discount coupons show rlZheDiscount and hide rlManYuanDiscount, which is the reverse
            // of cash coupons, but they format keyvalue the same way with NumberUtils.nicelyFmt.
            2 //折扣券
            -> {
                holder.getView<View>(R.id.rlManYuanDiscount).visibility = View.GONE
                holder.getView<View>(R.id.rlZheDiscount).visibility = View.VISIBLE
                if (data.state == -1 || data.state == 2) {
                    (holder.getView<View>(R.id.name) as TextView).setText(CommonUtils.getSpannableText(context, data.title, R.mipmap.icon_coupon_discount_disable))
                    (holder.getView<View>(R.id.stvAreaDiscount) as SuperTextView).setSolid(ContextCompat.getColor(context, R.color.color_cccccc))
                } else {
                    (holder.getView<View>(R.id.name) as TextView).setText(CommonUtils.getSpannableText(context, data.title, R.mipmap.icon_coupon_discount))
                    (holder.getView<View>(R.id.stvAreaDiscount) as SuperTextView).setSolid(ContextCompat.getColor(context, R.color.color_678CD6))
                }
                (holder.getView<View>(R.id.tvAreaDiscount) as TextView).setText(NumberUtils.nicelyFmt(data.keyvalue))
            }
            // Gift coupons hide both value blocks and show a fixed label in place of keyvalue.
            // When active, their badge uses the green color_78d86b.
            3 //礼品券
            -> {
                holder.getView<View>(R.id.rlManYuanDiscount).visibility = View.GONE
                holder.getView<View>(R.id.rlZheDiscount).visibility = View.GONE
                // The disabled test is the same state -1 or 2 check as the other two types.
                if (data.state == -1 || data.state == 2) {
                    (holder.getView<View>(R.id.name) as TextView).setText(CommonUtils.getSpannableText(context, data.title, R.mipmap.icon_coupon_gift_disable))
                    (holder.getView<View>(R.id.stvAreaDiscount) as SuperTextView).setSolid(ContextCompat.getColor(context, R.color.color_cccccc))
                } else {
                    (holder.getView<View>(R.id.name) as TextView).setText(CommonUtils.getSpannableText(context, data.title, R.mipmap.icon_coupon_gift))
                    (holder.getView<View>(R.id.stvAreaDiscount) as SuperTextView).setSolid(ContextCompat.getColor(context, R.color.color_78d86b))
                }
                (holder.getView<View>(R.id.tvAreaDiscount) as TextView).setText("礼品券")
            }
        }
    }

}
