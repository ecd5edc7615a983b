/*
 * Opens course details for a tapped item in the recent-updates list, passing along the goods id
 * found at the same position in newGoodsFrom10.
 */
package com.bradano.bubugao.components.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.bean.HomepageCourse
import com.bradano.bubugao.components.course.CourseDetail2Activity
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 最近更新点击：打开课程详情
 */
class HorizontalCourseItemClickListener(
    rv: RecyclerView,
    private val fragment: HomeClassifyFragment,
    private val homePageCourse: HomepageCourse
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The !! throws if newGoodsFrom10 is null, and position is used as an index into that
        // list, so the adapter's rows must follow its order.
        fragment.startActivity(Intent(fragment.requireContext(), CourseDetail2Activity::class.java)
            .putExtra(CourseDetail2Activity.KEY_GOODS_ID, homePageCourse.newGoodsFrom10!![position].goodsId))
    }
}
