/*
 * Shows the images picked for a comment, with position 0 always drawn as the add button whatever
 * its data string holds. Tapping that button calls the upload listener. Every other row loads its
 * path and shows a delete icon that reports the holder's current position to the delete listener.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import com.bradano.bubugao.R
import com.bradano.bubugao.utils.GlideUtils

/**
 * 发表评论时选的图片：第一项是添加图片的按钮，其余为图片路径，可删除
 */
class CommentImageRvAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<String>) : BaseRvAdapter<String>(context, layoutId, mDatas) {
    private var uploadListener: OnUploadButtonClickListener? = null
    private var itemDeleteListener: OnItemDeleteButtonClickListener? = null

    fun setUploadListener(listener: OnUploadButtonClickListener) {
        uploadListener = listener
    }

    fun setItemDeleteListener(listener: OnItemDeleteButtonClickListener) {
        itemDeleteListener = listener
    }

    override fun convert(holder: ViewHolder, data: String, position: Int) {
        val ivImage = holder.getView<ImageView>(R.id.iv_comment_image)
        val ivDelete = holder.getView<View>(R.id.iv_delete)
        if (position == 0) {
            ivImage.setImageResource(R.mipmap.icon_add_pic_to_upload)
            ivDelete.visibility = View.GONE
            ivImage.setOnClickListener { uploadListener?.onUploadButtonClick(it) }
        } else {
            GlideUtils.loadImageView(context, data, ivImage)
            ivDelete.visibility = View.VISIBLE
            // Clears a listener left by a recycled holder that last showed the add button.
            ivImage.setOnClickListener(null)
            // adapterPosition is read at click time, so it stays correct after earlier rows are
            // removed. It can be RecyclerView.NO_POSITION while a change is pending.
            ivDelete.setOnClickListener { itemDeleteListener?.onItemDeleteButtonClick(it, holder.adapterPosition) }
        }
    }

    interface OnUploadButtonClickListener {
        fun onUploadButtonClick(v: View?)
    }

    interface OnItemDeleteButtonClickListener {
        fun onItemDeleteButtonClick(v: View?, position: Int)
    }
}
