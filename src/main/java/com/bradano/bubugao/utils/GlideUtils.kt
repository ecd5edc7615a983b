/*
 * Shortcuts for loading images into ImageViews with Glide. Each one builds a single request from
 * the given context and source and ends with into. Optional steps are added only when asked for:
 * circle crop, cross-fade, rounded corners with the dp radius converted to pixels, and a listener
 * that runs a callback once the image is ready.
 */
package com.bradano.bubugao.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

object GlideUtils {

    /**
     * The two flags can be combined, and with both false this is a plain load.
     */
    fun loadImageView(context: Context, url: String?, imageView: ImageView, isCircle: Boolean = false, isCrossFade: Boolean = false) {
        var request = Glide.with(context).load(url)
        if (isCircle) request = request.apply(RequestOptions.circleCropTransform())
        if (isCrossFade) request = request.transition(DrawableTransitionOptions.withCrossFade())
        request.into(imageView)
    }

    fun loadAsCircle(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView)
    }

    fun loadAsCircle(context: Context, @DrawableRes resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).apply(RequestOptions.circleCropTransform()).into(imageView)
    }

    /**
     * 加载广告图，ratio 为圆角（dp），图片加载成功后回调 onLoaded
     */
    fun loadAdImage(context: Context, url: String?, imageView: ImageView, ratio: Float = 0f, onLoaded: (() -> Unit)? = null) {
        var request = Glide.with(context).load(url)
        // A ratio of 0 or less skips rounding; 4 dp becomes 12 px on a screen with density 3.
        if (ratio > 0) request = request.apply(RequestOptions.bitmapTransform(RoundedCorners(ScreenUtils.dp2px(context, ratio))))
        if (onLoaded != null) {
            request = request.listener(object : RequestListener<Drawable> {
                // Returning false from both callbacks leaves Glide to show the image or handle the
                // failure as usual; a failed load never calls onLoaded.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    onLoaded()
                    return false
                }
            })
        }
        request.into(imageView)
    }
}
