/*
 * Single shared factory for home banner pages. Each call builds a new center-cropped ImageView and
 * passes the advert's filepath to GlideUtils.loadAdImage to fill it.
 */
package com.bradano.bubugao.components.home

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bradano.bubugao.bean.Advertisement
import com.bradano.bubugao.utils.GlideUtils
import com.ms.banner.holder.BannerViewHolder

/**
 * 首页轮播图的每一页：广告图片
 */
object BannerPageCreator : BannerViewHolder<Advertisement> {

    override fun createView(context: Context, position: Int, data: Advertisement): View {
        val imageView = ImageView(context)
        // CENTER_CROP fills the whole page and crops whatever overflows, so images of any aspect
        // ratio cover the banner.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        GlideUtils.loadAdImage(context, data.filepath, imageView)
        return imageView
    }
}
