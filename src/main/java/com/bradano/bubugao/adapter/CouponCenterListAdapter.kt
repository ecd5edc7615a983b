/*
 * Binds each CouponDetail to a coupon-center row: the cover, the title, a "beginNum/quantity"
 * count and a spend-threshold line, then a collect button. The button's look and clickability come
 * from isRetrieve. When the coupon is not yet retrieved, they also depend on whether picknum has
 * reached quantity. cardType then chooses which unit label sits beside the value, or hides the
 * value entirely. Button taps go to onItemChildClick and taps elsewhere on the row go to
 * onItemClick, both with the bound position, so whoever sets onItemClickListener decides what
 * collecting does.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.view.View
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.CouponDetail
import com.bradano.bubugao.utils.NumberUtils

/**
 * description：优惠券中心列表
 */
class CouponCenterListAdapter(
    context: Context,
    @LayoutRes resource: Int,
    datas: MutableList<CouponDetail>
) :
    BaseRvAdapter<CouponDetail>(context, resource, datas) {

    override fun convert(holder: ViewHolder, data: CouponDetail, position: Int) {
        holder.setImageRes(context,data.coverpath, R.id.ivCover)
        holder.setText(R.id.tvTitle, data.title)
        // Shows, for example, beginNum 30 and quantity 100 as "30/100".
        holder.setText(R.id.tvCount, "${data.beginNum}/${data.quantity}")
        // Threshold text reads "usable when the order reaches X", so minOrderamount 50 gives
        // "满50可用".
        holder.setText(R.id.tvThreshold, "满${data.minOrderamount}可用")
        val stvCollcted = holder.getView<View>(R.id.stvCollcted) as SuperTextView
        // The position is captured at bind time, and the listener is replaced on every bind so it
        // always matches the row's current coupon.
        stvCollcted.setOnClickListener {
            onItemClickListener?.onItemChildClick(it, position)
        }

        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(it, position)
        }

        // isRetrieve is compared as a string. Each branch sets stroke, fill, text, text color and
        // clickability, so a recycled row keeps nothing from its previous coupon. isClickable is
        // set after setOnClickListener above because Android marks a view clickable when a
        // listener is attached.
        when (data.isRetrieve) {
            "true" -> {
                stvCollcted.setStrokeColor(ContextCompat.getColor(context, R.color.colorGreen1F))
                stvCollcted.setSolid(ContextCompat.getColor(context, R.color.white))
                stvCollcted.text = "已领取"
                stvCollcted.setTextColor(ContextCompat.getColor(context, R.color.colorGreen1F))
                stvCollcted.isClickable = false
            }
            "false" -> {
                stvCollcted.setStrokeColor(ContextCompat.getColor(context, R.color.colorGreen1F))
                stvCollcted.setSolid(ContextCompat.getColor(context, R.color.colorGreen1F))
                stvCollcted.text = "立即领取"
                stvCollcted.setTextColor(ContextCompat.getColor(context, R.color.white))
                stvCollcted.isClickable = true

                // This check runs after the "collect now" defaults. A coupon whose picked count
                // equals quantity, such as 100 of 100, is therefore overridden to the grey,
                // unclickable "all collected" state.
                if (data.picknum == data.quantity) {
                    stvCollcted.setStrokeColor(ContextCompat.getColor(context, R.color.white))
                    stvCollcted.setSolid(ContextCompat.getColor(context, R.color.white))
                    stvCollcted.text = "已领完"
                    stvCollcted.setTextColor(ContextCompat.getColor(context, R.color.colorGrayCC))
                    stvCollcted.isClickable = false
                }


            }
            else -> {
                // 已领完
                stvCollcted.setStrokeColor(ContextCompat.getColor(context, R.color.white))
                // Any isRetrieve value other than "true" or "false" is shown as fully collected.
                stvCollcted.setSolid(ContextCompat.getColor(context, R.color.white))
                stvCollcted.text = "已领完"
                stvCollcted.setTextColor(ContextCompat.getColor(context, R.color.colorGrayCC))
                stvCollcted.isClickable = false
            }
        }

        // cardType 1 shows the value with tvUnit1 and 2 shows it with tvUnit2, both formatted
        // through NumberUtils.nicelyFmt; 3 hides the value and both units.
        when (data.cardType) {

            1 -> {
                val count = NumberUtils.nicelyFmt(data.keyvalue)
                holder.setText(R.id.tvValue, count)

                holder.getView<View>(R.id.tvUnit1).visibility = View.VISIBLE
                holder.getView<View>(R.id.tvUnit2).visibility = View.GONE
                holder.getView<View>(R.id.tvValue).visibility = View.VISIBLE
            }
            2 -> {
                val count = NumberUtils.nicelyFmt(data.keyvalue)
                holder.setText(R.id.tvValue, count)

                holder.getView<View>(R.id.tvUnit1).visibility = View.GONE
                holder.getView<View>(R.id.tvUnit2).visibility = View.VISIBLE
                holder.getView<View>(R.id.tvValue).visibility = View.VISIBLE
            }
            3 -> {
                // The value is cleared as well as hidden, so no amount from a recycled row remains
                // in the view.
                holder.setText(R.id.tvValue, "")

                holder.getView<View>(R.id.tvUnit1).visibility = View.GONE
                holder.getView<View>(R.id.tvUnit2).visibility = View.GONE
                holder.getView<View>(R.id.tvValue).visibility = View.GONE
            }
        }
    }

}
