/*
 * Lists the courses inside an order, reading name, discounted price and square cover from each
 * item's nested goods object. The cover loads with Glide directly rather than through GlideUtils.
 */
package com.bradano.bubugao.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.OrderGoodsInfo

/**
 * 订单中的课程
 */
class OrderListCourseAdapter(data: List<OrderGoodsInfo>) :
    BaseQuickAdapter<OrderGoodsInfo, BaseViewHolder>(R.layout.item_order_list_course, data) {

    override fun convert(helper: BaseViewHolder, item: OrderGoodsInfo) {
        helper.setText(R.id.tvGoodsName, item.goods.goodsName)
                .setText(R.id.tvGoodsPrice, "￥${item.goods.discountedPrice}")
        Glide.with(mContext).load(item.goods.squareUrl).into(helper.getView<ImageView>(R.id.ivGoodsCover))
    }
}
