/*
 * Lists the media under catalog entries and colors the row marked as playing. A click on an item
 * with no media URL only shows a toast. Otherwise it clears the playing flag on every child of
 * every catalog, marks this item and passes its fields to the listener.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Catalog
import com.bradano.bubugao.bean.Child
import com.bradano.bubugao.utils.ToastUtil

/**
 * 目录下的音视频列表：点击有播放地址的条目时标记为正在播放并回调
 */
class CataLogListAdapter(
        context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Child>,
        private val catalogs: List<Catalog>,
        var listener: OnClickMediaListener?)
    : BaseRvAdapter<Child>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: Child, position: Int) {
        val tvName = holder.getView<TextView>(R.id.tv_media_name)
        tvName.text = data.catName
        // The color is read from isPlayingMeda at bind time, so a changed flag shows only once the
        // row is bound again.
        tvName.setTextColor(ContextCompat.getColor(context, if (data.isPlayingMeda) R.color.color_1fd781 else R.color.colorGray66))
        // Replaces the item click listener set by BaseRvAdapter, so onItemClickListener is not
        // called for this adapter.
        holder.itemView.setOnClickListener {
            if (TextUtils.isEmpty(data.mediaUrl)) {
                ToastUtil.showToast(context, "购买后才能学习哦")
                return@setOnClickListener
            }
            //同一时间只有一个条目在播放
            catalogs.forEach { catalog -> catalog.child?.forEach { it.isPlayingMeda = false } }
            data.isPlayingMeda = true
            listener?.onSelectMedia(data.freeFlag, data.courseId, data.catId, data.mediaId, data.catName, data.mediaUrl, data.catType)
        }
    }

    interface OnClickMediaListener {
        fun onSelectMedia(isFree: Int, courseId: String, catId: String, mediaId: String, videoName: String, url: String, ctype: String)
    }
}
