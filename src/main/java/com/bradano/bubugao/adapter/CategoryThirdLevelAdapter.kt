/*
 * Binds each SubItem to a grid tile with its name and image. A tap opens
 * CategoryContentListActivity for the item's id, passed as is with no toInt(), with an empty
 * keyword and zero catId1 and specialId.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.SubItem
import com.bradano.bubugao.components.category.CategoryContentListActivity
import com.bradano.bubugao.utils.GlideUtils

/**
 * list is typed nullable, but the !! in the super call throws NullPointerException when it is
 * null, so callers must pass a list. CategorySecondLevelAdapter only builds one after its null and
 * empty check.
 */
class CategoryThirdLevelAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    list: MutableList<SubItem>?
) : BaseRvAdapter<SubItem>(context, layoutId, list!!) {
    override fun convert(holder: ViewHolder, data: SubItem, position: Int) {
        holder.setText(R.id.tvName, data.name)
        GlideUtils.loadImageView(
            context,
            data.imgUrl,
            holder.getView(R.id.iv_icon) as ImageView
        )
        holder.getView(R.id.item_container).setOnClickListener(View.OnClickListener {
            //跳转到列表
            context.startActivity(
                Intent(context, CategoryContentListActivity::class.java)
                    .putExtra(
                        "cat_id",
                        data.id
                    )
                    .putExtra("keyword", "")
                    .putExtra("catId1", 0)
                    .putExtra("specialId", 0)
            )
        })

    }
}
