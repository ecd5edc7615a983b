/*
 * Opens the course detail screen when an item in a hot books or hot courses list is tapped, using
 * the goods list of the topic this listener was built with.
 */
package com.bradano.bubugao.components.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bradano.bubugao.bean.HomeSpecialTopic
import com.bradano.bubugao.components.course.CourseDetail2Activity
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 热门书本、热门课程点击：打开课程详情
 */
class HotBookItemClickListener(
    rv: RecyclerView,
    private val topic: HomeSpecialTopic,
    private val fragment: HomeClassifyFragment,
    clHotUpdateTitle: View,
    rvHotList: RecyclerView,
    tvHotUpdateTitle: TextView,
    ivHotUpdateTitle: ImageView,
    ivHotArrow: ImageView,
    classifyType: String
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes the topic's goodsList, which the not-null assertion requires; a
        // null list throws instead of doing nothing.
        fragment.startActivity(Intent(fragment.requireContext(), CourseDetail2Activity::class.java)
            .putExtra(CourseDetail2Activity.KEY_GOODS_ID, topic.goodsList!![position].goodsId))
    }
}
