/*
 * Lists the courses under a home menu with cover, name and price2 after a yen sign. Tapping the
 * item container opens GoodsDetailsActivity with the goods id under goods_id.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.widget.ImageView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.RowGoods
import com.bradano.bubugao.components.category.GoodsDetailsActivity
import com.bradano.bubugao.utils.GlideUtils

/**
 * 首页菜单下的课程列表
 */
class CourseRvAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mData: MutableList<RowGoods>
) : BaseRvAdapter<RowGoods>(context, layoutId, mData) {
    override fun convert(holder: ViewHolder, data: RowGoods, position: Int) {
        // The cast turns the plain View lookup into an ImageView, so the view must be an ImageView
        // or the cast throws.
        GlideUtils.loadImageView(context, data.imgUrl, holder.getView(R.id.ivCategoryTitleImage) as ImageView)
        holder.setText(R.id.tvCategoryTitle, data.goodsName)
        holder.setText(R.id.tvPrice, "¥ " + data.price2)
        holder.getView(R.id.constrain_item_container).setOnClickListener {
            //跳转到商品详情
            context.startActivity(Intent(context, GoodsDetailsActivity::class.java).putExtra("goods_id", data.goodsId))
        }
    }
}
