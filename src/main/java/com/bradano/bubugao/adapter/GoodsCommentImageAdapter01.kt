package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.ReplyImage
import com.bradano.bubugao.imagebrowser.ImageBrowserAcitvity

/**
 * 商品详情里第一条评价的图片，点击看大图
 */
class GoodsCommentImageAdapter01(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<ReplyImage>) : BaseRvAdapter<ReplyImage>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: ReplyImage, position: Int) {
        holder.setImageRes(context, data.imgUrl, R.id.riv_image)
        holder.getView<View>(R.id.riv_image).setOnClickListener {
            val intent = Intent(context, ImageBrowserAcitvity::class.java)
            intent.putExtra("item_position", position)
            intent.putExtra("imgUrl", dataList.map { it.imgUrl }.toTypedArray())
            context.startActivity(intent)
        }
    }
}
