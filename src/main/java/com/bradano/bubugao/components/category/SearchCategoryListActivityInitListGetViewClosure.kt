/*
 * Click listener for one hot-search entry: a tap runs the owning activity's search with that
 * entry's name.
 */
package com.bradano.bubugao.components.category

import android.view.View

import com.bradano.bubugao.bean.HotSearchList

class SearchCategoryListActivityInitListGetViewClosure(
        private val closure: SearchCategoryListActivityInitListClosure,
        private val value: HotSearchList
) : View.OnClickListener {
    override fun onClick(v: View?) {
        closure.activity.search(value.name)
    }
}
