/*
 * Opens the special topic page for the tapped entry of the home course's special area, forwarding
 * the topic id, its name and the classify type this listener was created with.
 */
package com.bradano.bubugao.components.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.bean.HomepageCourse
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 主题专区点击：打开专题页
 */
class SpecialTopicItemClickListener(
    rv: RecyclerView,
    private val fragment: HomeClassifyFragment,
    private val homePageCourse: HomepageCourse,
    private val classifyType: String
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes specialParentList, which must be non-null or the assertion throws.
        val topic = homePageCourse.specialParentList!![position]
        fragment.startActivity(Intent(fragment.requireContext(), SpecialTopicActivity::class.java).apply {
            // The id is asserted non-null and sent as an Int, which is the type
            // SpecialTopicActivity reads back.
            putExtra(SpecialTopicActivity.KEY_SPECIAL_ID, topic.id!!.toInt())
            putExtra(SpecialTopicActivity.KEY_SPECIAL_NAME, topic.specialName)
            putExtra(SpecialTopicActivity.KEY_CLASSIFY_TYPE, classifyType)
        })
    }
}
