/*
 * Loads each banner item's picture into its ImageView through GlideUtils, taking the item's URL
 * from GiftPics.picUrl.
 */
package com.bradano.bubugao.components.course

import android.content.Context
import android.widget.ImageView
import com.bradano.bubugao.bean.GiftPics
import com.bradano.bubugao.utils.GlideUtils
import com.youth.banner.loader.ImageLoader

class GiftBannerLoader : ImageLoader()
 {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // Banner items must be GiftPics, because any other type throws ClassCastException here.
        val giftPics = path as GiftPics
        val imgpath: String = giftPics.picUrl
        GlideUtils.loadImageView(context!!, imgpath, imageView!!)
    }

}
