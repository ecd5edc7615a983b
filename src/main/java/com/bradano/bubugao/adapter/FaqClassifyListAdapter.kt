/*
 * Binds each FaqClassify's questionTitle to a category row and forwards row taps to
 * onItemClickListener with the position bound at that time.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.FaqClassify

/**
 * description：问题分类
 */
class FaqClassifyListAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<FaqClassify>) :
    BaseRvAdapter<FaqClassify>(context, layoutId, mDatas){


    override fun convert(holder: ViewHolder, data: FaqClassify, position: Int) {
        holder.setText(R.id.tvClassify, data.questionTitle)

        // If onItemClickListener is unset, the safe call makes taps do nothing.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(it, position)
        }
    }
}
