/*
 * Shows top menu entries, each with a circular icon loaded from imgUrl and its name; tapping one
 * opens the category list filtered by the entry's id as specialId.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.widget.ImageView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.TopTen
import com.bradano.bubugao.components.category.CategoryContentListActivity
import com.bradano.bubugao.utils.GlideUtils

class HomeTopMenuAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<TopTen>
) : BaseRvAdapter<TopTen>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: TopTen, position: Int) {
        GlideUtils.loadAsCircle(context, data.imgUrl, holder.getView(R.id.iv_menu_icon) as ImageView)
        holder.setText(R.id.tv_menu_title, data.name)
        holder.itemView.setOnClickListener {
            val intent = Intent(context, CategoryContentListActivity::class.java)
            intent.putExtra("specialId", data.id)
            intent.putExtra("cat_id", 0)
            intent.putExtra("keyword", "")
            // cat_id and catId1 are 0 and keyword is empty, matching the extras the home sections
            // send with a specialId.
            intent.putExtra("catId1", 0)
            context.startActivity(intent)
        }
    }
}
