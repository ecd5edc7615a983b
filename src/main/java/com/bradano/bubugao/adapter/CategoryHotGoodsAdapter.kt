/*
 * Shows each HotGoodsRow with its name and image, and opens GoodsDetailsActivity for that row's
 * goods when the row container is tapped.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.HotGoodsRow
import com.bradano.bubugao.components.category.GoodsDetailsActivity
import com.bradano.bubugao.utils.GlideUtils

class CategoryHotGoodsAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<HotGoodsRow>) : BaseRvAdapter<HotGoodsRow>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: HotGoodsRow, position: Int) {
        holder.setText(R.id.tvName, data.goodsName)
        GlideUtils.loadImageView(context, data.imgUrl, holder.getView<View>(R.id.iv_icon) as ImageView)
        // The listener is set again on every bind, so a recycled view opens the goods of the row
        // it currently shows.
        holder.getView<View>(R.id.item_container).setOnClickListener {
            val intent = Intent(context, GoodsDetailsActivity::class.java)
            // Sent as a String, for example an id of 42 becomes "42", so the receiving screen must
            // read it as a string extra.
            intent.putExtra("goods_id", data.goodsId.toString())
            context.startActivity(intent)
        }
    }
}
