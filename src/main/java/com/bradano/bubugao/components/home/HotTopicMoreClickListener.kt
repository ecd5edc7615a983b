/*
 * Opens the special topic page for one home topic when its "more" control is clicked, passing the
 * topic id, its name and the classify type.
 */
package com.bradano.bubugao.components.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bradano.bubugao.bean.HomeSpecialTopic

/**
 * 热门专题“更多”：打开专题页
 */
class HotTopicMoreClickListener(
    private val topic: HomeSpecialTopic,
    private val fragment: HomeClassifyFragment,
    clHotUpdateTitle: View,
    rvHotList: RecyclerView,
    tvHotUpdateTitle: TextView,
    ivHotUpdateTitle: ImageView,
    ivHotArrow: ImageView,
    private val classifyType: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.startActivity(Intent(fragment.requireContext(), SpecialTopicActivity::class.java).apply {
            // The id is asserted non-null and sent as an Int, which is how SpecialTopicActivity
            // reads it back, with 0 as its default.
            putExtra(SpecialTopicActivity.KEY_SPECIAL_ID, topic.id!!.toInt())
            putExtra(SpecialTopicActivity.KEY_SPECIAL_NAME, topic.specialName)
            // In SpecialTopicActivity the value "2" gives a two-column book grid and any other
            // value gives a single list.
            putExtra(SpecialTopicActivity.KEY_CLASSIFY_TYPE, classifyType)
        })
    }
}
