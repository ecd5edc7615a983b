/*
 * Shows each reply on one line as the author's name, a full-width colon and the content. Clicks
 * are handled by the base class listener.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.ReplyBean

/**
 * 文章评论下的回复
 */
class ReplyCommentAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<ReplyBean>) : BaseRvAdapter<ReplyBean>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: ReplyBean, position: Int) {
        holder.setText(R.id.tv_reply_content, "${data.author}：${data.content}")
    }
}
