/*
 * Opens the course detail screen for a tapped search result, passing that result's goods id.
 */
package com.bradano.bubugao.components.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.components.course.CourseDetail2Activity
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 搜索结果点击：打开课程详情
 */
class CourseSearchItemClickListener(
    rv: RecyclerView,
    private val activity: CourseSearchActivity
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The tapped position indexes straight into the activity's mGoodsList, so that list must
        // stay in the same order as the adapter's items.
        activity.startActivity(Intent(activity, CourseDetail2Activity::class.java)
            .putExtra(CourseDetail2Activity.KEY_GOODS_ID, activity.mGoodsList[position].goodsId))
    }
}
