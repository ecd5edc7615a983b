/*
 * Tells a two-column GridLayoutManager how many columns each adapter position takes in the
 * recommended list, where position 0 is the header.
 */
package com.bradano.bubugao.components.home

import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.bradano.bubugao.adapter.HomeCourseListAdapter
import com.bradano.bubugao.bean.GoodsV2

/**
 * 推荐列表每项所占的列数：头布局、尾布局、专题标题和单列课程占满两列，双列课程和书本各占一列
 */
class RecommendSpanSizeLookup(
    private val localCourseList: MutableList<GoodsV2>,
    fragment: HomeClassifyFragment,
    classifyType: String,
    headerView: View,
    footerView: View?
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        // 第0项是头布局
        val index = position - 1
        // Positions before or past the course list, such as the header and footer, span both
        // columns. For example, with 5 courses, position 6 gives index 5 and returns 2.
        if (index < 0 || index >= localCourseList.size) return 2
        return when (localCourseList[index].itemType) {
            // Only double-column courses and books take one column each, so two of them share a
            // row.
            HomeCourseListAdapter.TYPE_COURSE_DOUBLE_COLUMN, HomeCourseListAdapter.TYPE_COURSE_BOOK -> 1
            else -> 2
        }
    }
}
