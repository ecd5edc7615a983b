/*
 * Binds each goods comment row with the author's avatar and name, a read-only star rating, the
 * time, the comment text and a three-column grid of the comment's images. BaseRvAdapter calls
 * convert for each bound position, and every call builds a fresh GoodsCommentImageAdapter for that
 * row's image list.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.ImgInfo
import com.bradano.bubugao.bean.RowGoodsComment
import com.bradano.bubugao.views.StarBar

/**
 * 活动评价列表适配器
 */
class ActivitysCommentListAdapter @JvmOverloads constructor(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<RowGoodsComment>) :
        BaseRvAdapter<RowGoodsComment>(context, layoutId, mDatas) {

    /**
     * 评价图片列表适配器
     */
    private var imageAdapter: GoodsCommentImageAdapter? = null

    override fun convert(holder: BaseRvAdapter.ViewHolder, data: RowGoodsComment, position: Int) {

        holder.setImageRes(context, data.authorImgUrl, R.id.iv_head_icon)
        holder.setText(R.id.tv_user_name, data.author)// 评论人

        val ratingBar = holder.getView(R.id.rb_level) as StarBar
        // Disabling touch keeps the user from changing the displayed score.
        ratingBar.isTouch = false// 设为不可以滑动
        ratingBar.setStarMark(data.score.toFloat())// 星级评分
        holder.setText(R.id.tv_time, data.dt)
        holder.setText(R.id.tv_comment, data.content)

        // 加载评论图片
        val rvImage = holder.getView(R.id.rv_images) as RecyclerView
        // A new image adapter is built on every bind and stored in the shared field, so the field
        // only refers to the most recently bound row; imgInfo must be non-null for the cast to
        // succeed.
        imageAdapter = GoodsCommentImageAdapter(context, R.layout.item_comment_image, data.imgInfo as MutableList<ImgInfo>)
        rvImage.layoutManager = GridLayoutManager(context, 3)
        rvImage.adapter = imageAdapter
    }
}
