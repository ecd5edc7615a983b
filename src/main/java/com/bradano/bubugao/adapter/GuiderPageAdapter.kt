/*
 * Serves guide pages from a list of drawable ids and builds one center-cropped ImageView per page.
 * instantiateItem returns the ImageView itself as the page key. That is why isViewFromObject
 * compares by identity and destroyItem removes the key straight from the container.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * 引导页：每页一张图片
 */
class GuiderPageAdapter(private val context: Context, private val pages: MutableList<Int>) : PagerAdapter() {

    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(pages[position])
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
