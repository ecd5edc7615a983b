/*
 * Binds each Faq's title into the row's question text and passes row taps, with the bound
 * position, to the click listener held by BaseRvAdapter.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Faq

class FaqListAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Faq>) :
    BaseRvAdapter<Faq>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: Faq, position: Int) {
        //设置数据
        holder.setText(R.id.tvQuestion, data.title)
        //设置item点击事件
        holder.itemView.setOnClickListener {
            // The safe call means a tap does nothing until a listener has been set.
            onItemClickListener?.onItemClick(it, position)
        }
    }
}
