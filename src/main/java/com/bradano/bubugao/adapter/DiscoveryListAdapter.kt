/*
 * Binds each discovery article's title and loads its cover from imgUrl. Clicks go through the base
 * class's onItemClickListener.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Row

/**
 * 发现文章列表
 */
class DiscoveryListAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Row>) : BaseRvAdapter<Row>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: Row, position: Int) {
        holder.setText(R.id.tv_discovery_title, data.title)
        holder.setImageRes(context, data.imgUrl, R.id.iv_discovery_cover)
    }
}
