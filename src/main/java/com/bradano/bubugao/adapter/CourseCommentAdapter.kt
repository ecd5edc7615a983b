/*
 * Binds Comment entries to a fixed comment-item layout: a friendly relative time, the nickname, a
 * round avatar, an optional pinned tag, an optional reply bubble and an expandable body. The
 * report icon is registered as a child click, so BaseQuickAdapter's child-click listener handles
 * it. Expand state is stored on each Comment, so toggling it and refreshing the list keeps every
 * body open or closed across recycling.
 */
package com.bradano.bubugao.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Comment
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.TimeUtils
import com.zld.expandlayout.ExpandLayout

/**
 *  课程评价适配器
 */
class CourseCommentAdapter(data: List<Comment>) : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_goods_detail_comment_item, data) {

    override fun convert(helper: BaseViewHolder, item: Comment) {
        helper.setText(R.id.tvTime, TimeUtils.getFriendlyTimeSpanByNow(item.insertTime))
                .setText(R.id.tvNickName, item.fromName)

        // A null avatar URL becomes an empty string before it is handed to GlideUtils.
        val avatar = item.fromAvatar ?: ""
        val ivAvatar = helper.getView<ImageView>(R.id.civAvatar)
        GlideUtils.loadImageView(mContext, avatar, ivAvatar, isCircle = true)

        // 置顶标签
        when (item.commentExpandOne) {
            "2" -> {
                // setGone(id, false) hides the view, so commentExpandOne "2" hides the pinned tag
                // and "1" shows it.
                helper.setGone(R.id.stvPined, false)
            }
            "1" -> {
                helper.setGone(R.id.stvPined, true)
            }
        }

        // 回复
        val stvReply = helper.getView<SuperTextView>(R.id.stvReply)

        if (!item.replyContent.isNullOrBlank()) {
            helper.setGone(R.id.stvReply, true)
            // The fixed prefix is 5 characters long, and the span offsets below depend on that
            // length.
            val stringBuilder = SpannableStringBuilder("乐问客服：" + item.replyContent)

            stringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The reply text is colored from index 5 to its end. A 4-character reply, for example,
            // gets [5, 9) in #333333 after the grey [0, 5) prefix.
            stringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 5, 5 + item.replyContent!!.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            stvReply.text = stringBuilder

        } else {
            helper.setGone(R.id.stvReply, false)
        }

        helper.addOnClickListener(R.id.ivReport)

        val eltContent = helper.getView<ExpandLayout>(R.id.etvContent)
        eltContent.setContent(item.content, item.expand, object : ExpandLayout.OnExpandListener {
            override fun expandChange() {
                // The stored flag is flipped before the refresh, so the next bind passes the new
                // state to setContent.
                item.expand = !item.expand
                notifyDataSetChanged()
            }
        })
    }
}
