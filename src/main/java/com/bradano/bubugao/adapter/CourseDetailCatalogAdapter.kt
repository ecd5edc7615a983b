/*
 * Shows a course catalog as a two-level expandable list. Group rows toggle their children open or
 * closed, and item rows show a lock, a highlight and a cleaned-up title taken from the entry.
 * Every entry is cast to ContentTree whatever its view type, so the data may hold only ContentTree
 * objects. isBuy is fixed at construction and, together with each item's mfree flag, decides which
 * items show the lock.
 */
package com.bradano.bubugao.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.ContentTree

class CourseDetailCatalogAdapter(private val isBuy: Boolean, data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        /**
         * These view-type ids must match the item types the data reports; init pairs each one with
         * its layout.
         */
        const val TYPE_GROUP = 0
        const val TYPE_ITEM = 1
    }

    init {
        addItemType(TYPE_GROUP, R.layout.item_goods_detail_catalog_title)
        addItemType(TYPE_ITEM, R.layout.item_goods_detail_catalog_item)
    }

    /**
     * Strips everything after the last dot, so "1.体验视频.mp4" becomes "1.体验视频". Blank names and
     * names with no dot (where lastIndexOf gives -1) come back unchanged.
     */
    private fun getNameWithoutEx(name: String): String {
        if (name.isBlank()) return name
        // 1.体验视频.mp4
        val index = name.lastIndexOf('.')
        if (index in 0..name.length) {
            return name.substring(0, index)
        }
        return name
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        val contentTree = item as ContentTree
        when (holder.itemViewType) {
            TYPE_GROUP -> {
                holder.setText(R.id.tvGroupTitle, contentTree.text)
                        .setImageResource(R.id.ivExpand, if (contentTree.isExpanded) R.mipmap.icon_arrow_collapse else R.mipmap.icon_arrow_expand)
                // The position is read when the row is clicked, not when it is bound, because
                // expanding or collapsing an earlier group shifts the positions of later rows.
                holder.itemView.setOnClickListener(View.OnClickListener { view ->
                    val pos = holder.adapterPosition
                    if (contentTree.isExpanded) {
                        collapse(pos)
                    } else {
                        expand(pos)
                    }
                })
            }
            TYPE_ITEM -> {
                // The lock shows only when the course is not bought and the item's mfree is not
                // "Y", so a bought course unlocks every item.
                if (!isBuy && contentTree.mfree != "Y") {
                    holder.setGone(R.id.ivLock, true)
                } else {
                    holder.setGone(R.id.ivLock, false)
                }
                val stvMaterialType = holder.getView<SuperTextView>(R.id.stvMaterialType)
                val tvItemTitle = holder.getView<TextView>(R.id.tvItemTitle)

                // The comparison uses == true, so a null isSelected counts as unselected.
                if (contentTree.isSelected == true) {
                    stvMaterialType.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))

                    stvMaterialType.setStrokeColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                    tvItemTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                } else {
                    stvMaterialType.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))

                    stvMaterialType.setStrokeColor(ContextCompat.getColor(mContext, R.color.color_999999))
                    tvItemTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray33))
                }

                // The title drops its file extension, and the duration is prefixed with "时长 "
                // (duration).
                holder.setText(R.id.tvItemTitle, getNameWithoutEx(contentTree.text))
                        .setText(R.id.tvTime, "时长 ${contentTree.duration}")
                        .setText(R.id.stvMaterialType, contentTree.mtype)
            }
        }

    }
}
