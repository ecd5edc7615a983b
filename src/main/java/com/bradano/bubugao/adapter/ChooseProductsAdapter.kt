/*
 * Binds each ordered product's name, price, amount and cover into its row. Price and amount go
 * through the price_text and product_num_text format strings, and the cover loads from imgUrl.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GoodsInfo

/**
 * 填写订单：所购商品
 */
class ChooseProductsAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<GoodsInfo>) :
    BaseRvAdapter<GoodsInfo>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: GoodsInfo, position: Int) {
        holder.setText(R.id.tv_product_name, data.goodsName)
        holder.setText(R.id.tv_product_price, String.format(context.getString(R.string.price_text), data.price))
        holder.setText(R.id.tv_product_count, String.format(context.getString(R.string.product_num_text), data.amt))
        holder.setImageRes(context, data.imgUrl, R.id.riv_product_cover)
    }
}
