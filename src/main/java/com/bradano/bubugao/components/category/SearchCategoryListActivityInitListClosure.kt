/*
 * Turns a list of HotSearchList items into tag views for a FlowLayout, inflating one TextView per
 * item that shows the item's name.
 */
package com.bradano.bubugao.components.category

import android.view.View
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.HotSearchList
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class SearchCategoryListActivityInitListClosure(
        val activity: SearchCategoryListActivity,
        list: List<HotSearchList>
) :
        TagAdapter<HotSearchList>(list) {
    override fun getView(parent: FlowLayout, position: Int, value: HotSearchList): View {
        val tv_tag =
                View.inflate(activity, R.layout.item_book_fliter, null) as TextView
        tv_tag.text = value.name
        // Each tag gets its own listener, which holds this adapter and that tag's item.
        tv_tag.setOnClickListener(SearchCategoryListActivityInitListGetViewClosure(this, value))
        return tv_tag
    }
}
