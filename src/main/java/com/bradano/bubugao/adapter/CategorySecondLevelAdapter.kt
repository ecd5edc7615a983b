/*
 * Binds each second-level category to a titled row that nests a three-column grid of its subItems.
 * Every bind with items builds a new CategoryThirdLevelAdapter and GridLayoutManager for the inner
 * RecyclerView.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Normal
import com.bradano.bubugao.bean.SubItem

/**
 * 分类第二层级
 */
class CategorySecondLevelAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<Normal>
) : BaseRvAdapter<Normal>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: Normal, position: Int) {
        holder.setText(R.id.tvCategoryTitle, data.name)
        val categoryTitleLayout = holder.getView(R.id.linear_title_bar) as LinearLayout
        val mRecyclerView = holder.getView(R.id.lisCategoryContent) as RecyclerView
        val datas = data.subItems
        // Null and empty subItems take the same path: no inner adapter is set, and the title bar
        // is hidden with GONE, so it takes no space.
        if (datas != null && !datas.isEmpty()) {
            val adapter = CategoryThirdLevelAdapter(
                context,
                R.layout.item_cotegory_content,
                data.subItems as MutableList<SubItem>
            )
            // Three items per grid row, so 7 subItems fill rows of 3, 3 and 1.
            mRecyclerView.layoutManager = GridLayoutManager(mRecyclerView.context, 3)
            mRecyclerView.adapter = adapter
            categoryTitleLayout.visibility = View.VISIBLE
        } else {
            //隐藏
            categoryTitleLayout.visibility = View.GONE
        }
    }
}
