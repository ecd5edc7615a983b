/*
 * Item click handler for the home classify list. It opens CategoryContentListActivity through the
 * fragment, passing the tapped classify's id as cat_id, an empty keyword, and 0 for catId1 and
 * specialId.
 */
package com.bradano.bubugao.components.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.bean.HomepageCourse
import com.bradano.bubugao.components.category.CategoryContentListActivity
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 分类列表点击：打开该分类的商品列表
 */
class ClassifyItemClickListener(
    rv: RecyclerView,
    private val fragment: HomeClassifyFragment,
    private val homePageCourse: HomepageCourse,
    classifyType: String
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(fragment.requireContext(), CategoryContentListActivity::class.java)
        // position indexes homePageCourse.classifyList directly, so the adapter's data must keep
        // the same order as that list. A null classifyList throws here.
        intent.putExtra("cat_id", homePageCourse.classifyList!![position].id)
        intent.putExtra("keyword", "")
        intent.putExtra("catId1", 0)
        intent.putExtra("specialId", 0)
        fragment.startActivity(intent)
    }
}
