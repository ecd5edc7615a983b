/*
 * Handles the "change batch" footer of the guess-you-like section. It replaces the tail of the
 * shared local course list with a new random pick of up to four goods and then redraws the list.
 */
package com.bradano.bubugao.components.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.HomeSpecialTopic
import com.bradano.bubugao.bean.HomepageCourse

/**
 * 猜你喜欢“换一批”：从猜你喜欢的课程中重新随机取出最多4个
 */
class RecommendFooterClickListener(
    private val guessLike: HomeSpecialTopic?,
    private val ivRefresh: ImageView?,
    private val fragment: HomeClassifyFragment,
    private val course: HomepageCourse
) : View.OnClickListener {

    override fun onClick(v: View) {
        // If either list is missing there is nothing to swap, so the click is ignored and the icon
        // does not spin.
        val goodsList = guessLike?.goodsList ?: return
        val localCourseList = course.localCourseList ?: return
        ivRefresh?.animate()?.rotationBy(360f)?.setDuration(500)?.start()
        // 猜你喜欢的课程在列表末尾
        val count = minOf(goodsList.size, 4)
        // Drops the last count entries, which the code takes to be the current guess-you-like
        // items. For example, with 6 goods count is 4, so four entries are removed and four
        // shuffled goods are added back.
        repeat(count) { localCourseList.removeAt(localCourseList.size - 1) }
        localCourseList.addAll(goodsList.shuffled().subList(0, count))
        fragment.requireView().findViewById<RecyclerView>(R.id.rv).adapter?.notifyDataSetChanged()
    }
}
