/*
 * Pages through the image URLs passed in the intent, one ImageView per page loaded by GlideUtils.
 * A 1-based counter such as "2/5" is kept current by onPageSelected, and tapping any image closes
 * the screen.
 */
package com.bradano.bubugao.imagebrowser

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_image_browser.*

/**
 * 大图浏览：imgUrl 为图片地址，item_position 为先显示的那张，点击图片关闭
 */
class ImageBrowserAcitvity : BaseActivity() {
    private var urls: Array<String> = arrayOf()

    override fun getLayoutId(): Int = R.layout.activity_image_browser

    override fun initParams(savedInstanceState: Bundle?) {
        // A missing extra leaves the pager with zero pages instead of a null array.
        urls = intent.getStringArrayExtra("imgUrl") ?: arrayOf()
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
        vp_image.adapter = object : PagerAdapter() {
            override fun getCount(): Int = urls.size

            // Each page's key object is its ImageView, so an identity match is enough.
            override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(this@ImageBrowserAcitvity)
                GlideUtils.loadImageView(this@ImageBrowserAcitvity, urls[position], imageView)
                imageView.setOnClickListener { finish() }
                // The view has to be added to the container and returned, or nothing shows for
                // that position.
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // Pages are not reused: a page that comes back into range is rebuilt and its image
                // reloaded.
                container.removeView(obj as View)
            }
        }
        vp_image.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tv_image_index.text = "${position + 1}/${urls.size}"
            }
        })
        val position = intent.getIntExtra("item_position", 0)
        // Set here because onPageSelected does not fire when the start page is 0, which is already
        // the pager's current item.
        tv_image_index.text = "${position + 1}/${urls.size}"
        vp_image.currentItem = position
    }
}
