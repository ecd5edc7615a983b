/*
 * Shows past search entries, each row displaying the entry's name and, when tapped, handing that
 * name to the listener set on the adapter.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.MySearchList

class HistorySearchAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<MySearchList>
) : BaseRvAdapter<MySearchList>(context, layoutId, mDatas) {

    interface OnClickHistoryListener {
        fun onSearch(keyword: String)
    }

    var listener: OnClickHistoryListener? = null

    override fun convert(holder: ViewHolder, data: MySearchList, position: Int) {
        holder.setText(R.id.tv_search_content, data.name)
        holder.getView(R.id.item_history).setOnClickListener {
            // A tap does nothing while listener is null, so the listener may be assigned after
            // rows are bound.
            if (listener != null) listener!!.onSearch(data.name)
        }
    }
}
