/*
 * Shows the user's own comments with author, circular avatar, content and time, plus their images
 * in a nested three-column grid. Each bind builds a new GridLayoutManager and ArticleImageAdapter
 * over a copy of imgInfo. Changes to that list after binding therefore do not reach the grid.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.DiscussInfo
import com.bradano.bubugao.utils.GlideUtils

/**
 * 我的评价
 */
class MyCommentAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<DiscussInfo>) : BaseRvAdapter<DiscussInfo>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: DiscussInfo, position: Int) {
        holder.setText(R.id.tv_artical_comment_title, data.author)
        GlideUtils.loadImageView(context, data.authorImgUrl, holder.getView<ImageView>(R.id.iv_person_head), true)
        holder.setText(R.id.tv_artical_comment_content, data.content)
        holder.setText(R.id.tv_artical_comment_time, data.dt)

        val rvPhotos = holder.getView<RecyclerView>(R.id.rv_artical_comment_image)
        rvPhotos.layoutManager = GridLayoutManager(rvPhotos.context, 3)
        rvPhotos.adapter = ArticleImageAdapter(context, R.layout.item_article_comment_image, data.imgInfo.toMutableList())
    }
}
