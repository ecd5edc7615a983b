/*
 * Shows a grid or list of numbered course sections and highlights the one whose isPlayingMeda flag
 * is set. A tap clears the flag on every child, sets it on the tapped one and rebinds all rows. It
 * then passes that child's free flag, ids, name, URL and type to listtener.
 */
package com.bradano.bubugao.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Child

class SectionAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: List<Child>) : BaseRvAdapter<Child>(context, layoutId, mDatas) {


    @SuppressLint("SetTextI18n")
    override fun convert(holder: ViewHolder, data: Child, position: Int) {
        val tvSectionNum = holder.getView(R.id.tv_section_num) as TextView
        // The label is 1-based, so position 0 shows "1".
        tvSectionNum.text = "${position + 1}"
        tvSectionNum.isSelected = data.isPlayingMeda
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // All flags are cleared first so that exactly one child is marked after a tap.
                // notifyDataSetChanged then rebinds every row so that the isSelected highlight
                // follows the flag.
                setAllNotSelect()
                data.isPlayingMeda = true
                notifyDataSetChanged()
                // catId is converted to a String because the callback takes every id as text.
                listtener?.onPlaySection(data.freeFlag, data.courseId, data.catId.toString() ,data.mediaId, data.catName, data.mediaUrl, data.catType)
            }
        })
    }

    /**
     * Receives the tapped section's data. When it is null, a tap still moves the highlight but
     * reports nothing.
     */
    var listtener: OnChooseSectionListener? = null

    private fun setAllNotSelect() {
        for (child in dataList) {
            child.isPlayingMeda = false
        }
    }

    interface OnChooseSectionListener {
        fun onPlaySection(
            isFree: Int,  //是否免费
            courseId: String,
            catId: String,// 课件id
            mediaId: String, //媒体id
            videoName: String,
            url: String,
            ctype: String //课件类型
        )
    }
}
