/*
 * Shows the user's comments in three swipeable tabs. Each tab holds its own list fragment.
 * initViewParams makes one fragment per title, giving each a type of 1, 2 or 3 in title order, and
 * then hands both lists to the pager adapter. The adapter pairs fragments and titles by position,
 * so the two lists must stay the same length and order. The tab strip is then linked to the pager
 * and given dividers.
 */
package com.bradano.bubugao.components.mine.comment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout

import com.bradano.bubugao.R
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.views.CustomViewPager

class MyCommentActivity : ToolbarActivity() {

    private val titles = listOf(
        "商品评论",
        "文章评论",
        "收到回复"
    )
    private lateinit var service: RetrofitService

    private val fragments: MutableList<Fragment> = mutableListOf<Fragment>()

    override fun initParams(bundle: Bundle?) {
        service = RetrofitUtils.instance!!.create(RetrofitService::class.java)
    }

    override fun initView(bundle: Bundle?) {
    }

    override fun initViewParams() {
        // The 1-based range maps titles[0] to type 1, titles[1] to type 2 and titles[2] to type 3.
        for (i in 1..titles.size) {
            fragments.add(MyCommentFragment.getInstance(i))
        }
        initTabLayout()
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.my_comment_text)
    }

    private fun initTabLayout() {
        val viewPager = findViewById<CustomViewPager>(R.id.viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        viewPager.adapter = CommonPageAdapter(supportFragmentManager, fragments, titles)
        tabLayout.setupWithViewPager(viewPager)

        // Fixed mode shares the toolbar width equally among the three tabs instead of scrolling
        // them.
        tabLayout.tabMode = TabLayout.MODE_FIXED
        // A limit equal to the page count keeps all three fragments alive, so changing tabs does
        // not reload them.
        viewPager.offscreenPageLimit = titles.size
        viewPager.setCanScroll(true)

        // Draw vertical dividers between the tabs
        for (i in 0 until tabLayout.childCount) {
            // The cast assumes every direct child of the TabLayout is a LinearLayout.
            // SHOW_DIVIDER_MIDDLE draws dividers only between its children, not at the outer
            // edges.
            val linearLayout = tabLayout.getChildAt(i) as LinearLayout
            linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            linearLayout.dividerDrawable = ContextCompat.getDrawable(this,
                R.drawable.layout_divider_vertical
            )
            // The 10dp padding shortens each vertical divider at its top and bottom ends.
            linearLayout.dividerPadding = ScreenUtils.dp2px(this, 10f)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vp_with_tab
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar_vp
    }
}
