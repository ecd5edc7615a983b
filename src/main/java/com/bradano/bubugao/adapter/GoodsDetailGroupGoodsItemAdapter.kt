/*
 * Lists the goods in a bundle. Each row shows the name, the discounted price after a full-width
 * yen sign and a cover from squareUrl, which falls back to bannerUrl when squareUrl is null.
 */
package com.bradano.bubugao.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GoodsV2
import com.bradano.bubugao.utils.GlideUtils

/**
 * 套餐包含的商品
 */
class GoodsDetailGroupGoodsItemAdapter(data: MutableList<GoodsV2>) :
    BaseQuickAdapter<GoodsV2, BaseViewHolder>(R.layout.item_goods_detail_group_goods, data) {
    override fun convert(helper: BaseViewHolder, item: GoodsV2) {
        helper.setText(R.id.tvGoodsName, item.goodsName)
            .setText(R.id.tvGoodsPrice, "￥${item.discountedPrice}")
        GlideUtils.loadImageView(mContext, item.squareUrl ?: item.bannerUrl, helper.getView<ImageView>(R.id.ivGoodsCover))
    }
}
