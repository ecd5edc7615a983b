package com.bradano.bubugao.components.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.adapter.HomeCourseListAdapter
import com.bradano.bubugao.bean.GoodsV2
import com.bradano.bubugao.components.course.CourseDetail2Activity
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 推荐列表点击：专题标题有更多时打开专题页，课程打开课程详情
 */
class RecommendItemClickListener(
    rv: RecyclerView,
    private val localCourseList: MutableList<GoodsV2>,
    private val fragment: HomeClassifyFragment,
    private val classifyType: String,
    headerView: View,
    footerView: View?
) : BaseQuickAdapter.OnItemClickListener {

    /**
     * Section titles open their special topic page only when the topic has more content; every
     * other item opens course detail.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position is used directly as an index into localCourseList, so this list must line
        // up with the adapter's data positions.
        val goods = localCourseList[position]
        if (goods.itemType == HomeCourseListAdapter.TYPE_TITLE) {
            val topic = goods.localSectionData ?: return
            // Only an isMore value of 1 opens the topic; any other value, including null, makes
            // the title tap do nothing.
            if (topic.isMore != 1) return
            fragment.startActivity(Intent(fragment.requireContext(), SpecialTopicActivity::class.java).apply {
                // A title whose topic has no id throws at this assertion.
                putExtra(SpecialTopicActivity.KEY_SPECIAL_ID, topic.id!!.toInt())
                putExtra(SpecialTopicActivity.KEY_SPECIAL_NAME, topic.specialName)
                putExtra(SpecialTopicActivity.KEY_CLASSIFY_TYPE, classifyType)
            })
        } else {
            // Every item type that is not a title opens the same detail page, keyed by goodsId.
            fragment.startActivity(Intent(fragment.requireContext(), CourseDetail2Activity::class.java)
                .putExtra(CourseDetail2Activity.KEY_GOODS_ID, goods.goodsId))
        }
    }
}
