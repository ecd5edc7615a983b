/*
 * Binds each GoodsV2 into one horizontal course card: its name, the current price with a yuan
 * sign, the struck-through original price and the banner cover. When the discounted price is zero,
 * it swaps the price views for a free label.
 */
package com.bradano.bubugao.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GoodsV2
import com.bradano.bubugao.utils.GlideUtils

import java.math.BigDecimal

class HomeHorizontalCourseListAdapter(data: List<GoodsV2>) :
    BaseQuickAdapter<GoodsV2, BaseViewHolder>(R.layout.item_home_horizontal_course, data) {
    override fun convert(helper: BaseViewHolder, item: GoodsV2) {
        helper.setText(R.id.tvCourseName, item.goodsName)
            .setText(R.id.tvCurrentPrice, "￥${item.discountedPrice}")
        (helper.getView(R.id.tvOriginalPrice) as TextView).run {
            text = item.fixedPrice
            // Assigning flags replaces the paint's whole flag set with the strike-through flag
            // rather than adding to it.
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        GlideUtils.loadAdImage(
            mContext,
            item.bannerUrl,
            helper.getView<ImageView>(R.id.ivCourseCover),
            ratio = 2f
        )
        //限时免费的判断
        if (BigDecimal(item.discountedPrice).compareTo(BigDecimal.valueOf(0)) == 0) {
            helper.setGone(R.id.tvLimitedFree, true)
                .setGone(R.id.tvCurrentPrice, false)
                .setGone(R.id.tvOriginalPrice, false)
        } else {
            helper.setGone(R.id.tvLimitedFree, false)
                .setGone(R.id.tvCurrentPrice, true)
                .setGone(R.id.tvOriginalPrice, true)
        }
    }
}
