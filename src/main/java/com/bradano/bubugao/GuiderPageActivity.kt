/*
 * Shows a paged introduction whose page images arrive as an integer list extra on the launching
 * intent, with a slogan line and skip and done buttons. initParams reads that list and makes the
 * status bar transparent, and initView builds the adapter, indicator and page listener from the
 * same list, so the list has to be filled first. Either button opens MainActivity, stores
 * "is_first_open" as false and finishes this screen. The page listener changes the slogan and, on
 * the last page, swaps the skip button for the done button.
 */
package com.bradano.bubugao

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.bradano.bubugao.adapter.GuiderPageAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.stateBar.StatusBarUtil
import kotlinx.android.synthetic.main.activity_guider_page.*

/**
 * 引导页
 */
class GuiderPageActivity : BaseActivity() {

    private   var pagesUrls:MutableList<Int> = ArrayList()

    private lateinit var pageAdapter: GuiderPageAdapter

    override fun initParams(savedInstanceState: Bundle?) {

        // The list feeds the adapter and also sets the page count used by the offscreen limit, the
        // indicator and the last-page check.
        pagesUrls = intent.getIntegerArrayListExtra("guide.pic.url")

        if (Build.VERSION.SDK_INT in 19..20) {

        } else if (Build.VERSION.SDK_INT >= 21) {
            //5.0 可以直接修改status bar颜色。
            val window = window
            val decorView = window.decorView
            // LAYOUT_FULLSCREEN lets content draw under the status bar, and the transparent color
            // below makes the bar see-through; the 19–20 branch changes nothing.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        StatusBarUtil.statusBarLightMode(this, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guider_page
    }

    override fun initViewParams() {

    }

    override fun initView(savedInstanceState: Bundle?) {

        pageAdapter = GuiderPageAdapter(this, pagesUrls)
        viewPager.adapter = pageAdapter
        // Keeping every page offscreen means no page is destroyed while swiping; with 3 images,
        // all 3 stay alive.
        viewPager.offscreenPageLimit = pagesUrls.size
        indicator.setViewPager(viewPager,pagesUrls.size)
        // Drawable alpha runs 0–255, so 100 leaves the skip button's background partly
        // transparent.
        tv_jump_page.background.alpha = 100

        //跳过引导页
        tv_jump_page.setOnClickListener {
            startActivity(Intent(this,
                    MainActivity::class.java))
            ShareUtil(this).setOpenStatue("is_first_open", false)
            finish()
        }

        stvGotIt.setOnClickListener {
            startActivity(Intent(this,
                MainActivity::class.java))
            ShareUtil(this).setOpenStatue("is_first_open", false)
            finish()
        }

        //设置Slogan不同的内容
        val strArray = arrayOf("全年龄段的优质内容学习平台", "精心打磨每一类细分领域课程", "发现生活，发现细节")
        mTvSlogan.text = strArray[0]

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The modulo wraps the three slogans: page index 3 shows the first slogan again.
                mTvSlogan.text = strArray[position%3]
                // With 3 pages only index 2 matches, hiding skip and showing the done button.
                if (position == pagesUrls.size - 1) {
                    tv_jump_page.visibility = View.INVISIBLE
                    stvGotIt.visibility = View.VISIBLE
                } else {
                    tv_jump_page.visibility = View.VISIBLE
                    stvGotIt.visibility = View.INVISIBLE
                }
            }


        })
    }
}
