/*
 * Banner image loader that expects each path to be an Advert and loads its adPic with ratio 5. A
 * null context or view, or any other path type, throws.
 */
package com.bradano.bubugao.base

import android.content.Context
import android.widget.ImageView
import com.bradano.bubugao.bean.Advert
import com.bradano.bubugao.utils.GlideUtils
import com.youth.banner.loader.ImageLoader

/**
 * 轮播广告图，圆角显示
 */
class CircleAdvertImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        GlideUtils.loadAdImage(context!!, (path as Advert).adPic, imageView!!, ratio = 5f)
    }
}
