/*
 * Binds each Recommend to a tile with its name and an image set through the holder. A tap opens
 * CategoryContentListActivity for that recommendation's category.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Recommend
import com.bradano.bubugao.components.category.CategoryContentListActivity

class CategoryRecommendAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<Recommend>
) : BaseRvAdapter<Recommend>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: Recommend, position: Int) {
        holder.setText(R.id.tvName, data.name)

        holder.setImageRes(context, data.imgUrl, R.id.iv_icon)
        // The id is converted with toInt() before it is put as "cat_id". The keyword is empty, and
        // catId1 and specialId are 0, the same extras the third-level adapter sends.
        holder.getView(R.id.item_container).setOnClickListener(View.OnClickListener {
            //跳转到列表
            context.startActivity(
                Intent(context, CategoryContentListActivity::class.java)
                    .putExtra(
                        "cat_id",
                        data.id.toInt()
                    )
                    .putExtra("keyword", "")
                    .putExtra("catId1", 0)
                    .putExtra("specialId", 0)
            )
        })

    }
}
