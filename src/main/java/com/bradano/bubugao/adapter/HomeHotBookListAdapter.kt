/*
 * Shows each popular book's banner image, name and discounted price after a full-width yen sign.
 * The banner loads through GlideUtils.loadAdImage with its default arguments.
 */
package com.bradano.bubugao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GoodsV2
import com.bradano.bubugao.utils.GlideUtils

// 首页热门书本
class HomeHotBookListAdapter(data: List<GoodsV2>) :
    BaseQuickAdapter<GoodsV2, BaseViewHolder>(R.layout.item_home_hot_book, data) {
    override fun convert(helper: BaseViewHolder, item: GoodsV2) {
        GlideUtils.loadAdImage(mContext, item.bannerUrl, helper.getView(R.id.ivCourseCover))
        helper.setText(R.id.tvCourseName, item.goodsName)
            .setText(R.id.tvCurrentPrice, "￥${item.discountedPrice}")
    }
}
