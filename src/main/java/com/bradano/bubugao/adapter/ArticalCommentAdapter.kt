/*
 * Shows each discussion entry as a row with author, avatar, content and time, then builds two
 * nested lists inside that row: a three-column image grid backed by ArticleImageAdapter and a
 * vertical reply list backed by ReplyCommentAdapter. Tapping the reply view passes the entry's
 * author and disid to the optional listener.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.DiscussInfo
import com.bradano.bubugao.bean.ReplyBean
import com.bradano.bubugao.bean.ReplyImage
import com.bradano.bubugao.utils.GlideUtils

class ArticalCommentAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<DiscussInfo>) : BaseRvAdapter<DiscussInfo>(context, layoutId, mDatas) {


    /**
     * Reassigned on every convert call, so it only refers to the reply adapter of the most
     * recently bound row.
     */
    private lateinit var replyCommentAdapter: ReplyCommentAdapter

    override fun convert(holder: ViewHolder, data: DiscussInfo, position: Int) {
        holder.setText(R.id.tv_artical_comment_title, data.author)
        GlideUtils.loadImageView(context, data.authorImgUrl, holder.getView<View>(R.id.iv_person_head) as ImageView)
        holder.setText(R.id.tv_artical_comment_content, data.content)
        holder.setText(R.id.tv_artical_comment_time, data.dt)

        val rvPhotos = holder.getView<View>(R.id.rv_artical_comment_image) as RecyclerView
        // A new adapter and layout manager are created on every bind, including when a recycled
        // row is rebound; a null imgInfo fails this cast.
        val mRvImageAdapter = ArticleImageAdapter(context, R.layout.item_article_comment_image, data.imgInfo as MutableList<ReplyImage>)
        rvPhotos.layoutManager = GridLayoutManager(rvPhotos.context, 3)
        rvPhotos.adapter = mRvImageAdapter

        val listReply = holder.getView<View>(R.id.listReply) as RecyclerView
        // The replyInfo cast fails the same way if replyInfo is null.
        replyCommentAdapter = ReplyCommentAdapter(context, R.layout.item_reply_comment, data.replyInfo as MutableList<ReplyBean>)
        listReply.layoutManager = LinearLayoutManager(listReply.context)
        listReply.adapter = replyCommentAdapter

        holder.getView<View>(R.id.tv_reply).setOnClickListener(View.OnClickListener {
            listener?.onReply(data.author, data.disid)
        })
    }

    /**
     * Read when the tap happens rather than at bind time, so it can be set after rows are shown;
     * while null, taps do nothing.
     */
    var listener: OnReplyListener? = null

    interface OnReplyListener {
        fun onReply(name: String, disid: String)
    }
}
