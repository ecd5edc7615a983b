/*
 * Fills one row per GroupGoods with its name, price and a title icon chosen by its type, and
 * reports row taps through the inherited item click listener.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.widget.ImageView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GroupGoods

class GoodsGroupTempAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<GroupGoods>) :
    BaseRvAdapter<GroupGoods>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: GroupGoods, position: Int) {
        //设置数据
        holder.setText(R.id.tv_goods_title, data.name)
        holder.setText(R.id.tv_goods_begin_price, data.price)
        val iv_title_icon = holder.getView(R.id.iv_title_icon) as ImageView
        // Only the exact strings "0" and "1" pick the category and video icons; any other type
        // value falls through to the voice icon.
        when (data.type) {
            "0" -> iv_title_icon.setImageResource(R.mipmap.ic_cotegory_list_title_sign_icon_large)
            "1" -> iv_title_icon.setImageResource(R.mipmap.ic_video_title_icon)
            else -> {
                iv_title_icon.setImageResource(R.mipmap.ic_voice_title_icon)
            }
        }
        // The listener is replaced on every bind, so a tap reports the position from this holder's
        // latest bind.
        holder.itemView.setOnClickListener { v ->
            onItemClickListener?.onItemClick(v, position)
        }

    }
}
