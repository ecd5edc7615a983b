/*
 * Binds each TopFour item's image and, on tap, opens CategoryContentListActivity with data.id as
 * "specialId" and fixed zero or empty values for the other extras.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.TopFour
import com.bradano.bubugao.components.category.CategoryContentListActivity

class ThemeImageRvAdapter(context: Context,
                           @LayoutRes layoutId: Int,
                           mDatas: MutableList<TopFour>) : BaseRvAdapter<TopFour>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: TopFour, position: Int) {
        holder.setImageRes(context,data.imgUrl,R.id.iv_theme)

        // The listener is replaced on every bind, so a recycled holder opens the item currently
        // bound to it.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, CategoryContentListActivity::class.java)
            intent.putExtra("cat_id", 0)
            intent.putExtra("specialId", data.id)
            intent.putExtra("keyword","")
            intent.putExtra("catId1",0)
            context.startActivity(intent)
        }
    }
}
