/*
 * Lists catalog chapters, each with a nested list of its child videos. convert builds a new inner
 * adapter on every bind. A tap on a video reaches mListener as the chapter position plus the video
 * position.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Catalog
import com.bradano.bubugao.bean.Child

/**
 * 扫码课程列表：章节及其下的视频
 */
class CourseListByQrCodeAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Catalog>)
    : BaseRvAdapter<Catalog>(context, layoutId, mDatas) {

    var mListener: OnClickItemListener? = null

    override fun convert(holder: ViewHolder, data: Catalog, position: Int) {
        holder.setText(R.id.tv_catalog_title, data.catName)

        val listCata = holder.getView(R.id.listCata) as RecyclerView
        listCata.layoutManager = LinearLayoutManager(context)
        // A null child list becomes an empty list, so the chapter shows its title with no videos.
        listCata.adapter = object : BaseRvAdapter<Child>(context, R.layout.item_catalog_list, data.child ?: listOf()) {
            override fun convert(holder: ViewHolder, data: Child, position: Int) {
                holder.setText(R.id.tv_media_name, data.catName)
            }
        }.apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(itemView: View, videoPosition: Int) {
                    // position is the outer chapter's position at bind time. Example: the third
                    // video of the second chapter reports (1, 2).
                    mListener?.onItemClick(position, videoPosition)
                }

                override fun onItemChildClick(childView: View, videoPosition: Int) {}
            })
        }
    }

    interface OnClickItemListener {
        fun onItemClick(position: Int, videoPosition: Int)
    }
}
