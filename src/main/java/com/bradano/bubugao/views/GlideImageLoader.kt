/*
 * Adapts the banner library's image loading hook to GlideUtils, casting each banner path to a
 * string and loading it into the given image view.
 */
package com.bradano.bubugao.views

import android.content.Context
import android.widget.ImageView
import com.bradano.bubugao.utils.GlideUtils
import com.youth.banner.loader.ImageLoader

/**
 * 轮播图加载图片地址
 */
class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        GlideUtils.loadImageView(context!!, path as String?, imageView!!)
    }
}
