package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.ImgInfo
import com.bradano.bubugao.imagebrowser.ImageBrowserAcitvity

/**
 * 商品评价的图片，点击看大图
 */
class GoodsCommentImageAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<ImgInfo>) : BaseRvAdapter<ImgInfo>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: ImgInfo, position: Int) {
        holder.setImageRes(context, data.imgUrl, R.id.riv_image)
        holder.getView<View>(R.id.riv_image).setOnClickListener {
            val intent = Intent(context, ImageBrowserAcitvity::class.java)
            intent.putExtra("item_position", position)
            intent.putExtra("imgUrl", dataList.map { it.imgUrl }.toTypedArray())
            context.startActivity(intent)
        }
    }
}
