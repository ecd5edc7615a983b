/*
 * Shows coupons in three tabs, with one fragment for each title and the tab index passed to
 * MyCouponFragment.getInstance.
 */
package com.bradano.bubugao.components.mine.coupon

import android.os.Bundle
import android.support.v4.app.Fragment
import com.bradano.bubugao.R
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import kotlinx.android.synthetic.main.activity_vp_with_tab.*

/**
 * 我的优惠券：0 未使用，1 已使用，2 已过期
 */
class MyCouponActivity : ToolbarActivity() {

    // The order of the titles fixes each tab's index: the fragments receive 0, 1 and 2 in this
    // order.
    private val titles = listOf("未使用", "已使用", "已过期")
    private val fragments = mutableListOf<Fragment>()

    override fun getLayoutId(): Int = R.layout.activity_vp_with_tab

    override fun getToolBarId(): Int = R.id.toolbar_vp

    override fun getToolBarTitle(): String = "我的优惠券"

    override fun initParams(savedInstanceState: Bundle?) {
        for (i in titles.indices) {
            // The fragments are created here, before initViewParams hands them to the pager
            // adapter together with the titles.
            fragments.add(MyCouponFragment.getInstance(i))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
        viewPager.adapter = CommonPageAdapter(supportFragmentManager, fragments, titles)
        // A limit equal to the page count keeps all three fragments alive, so switching tabs does
        // not recreate them.
        viewPager.offscreenPageLimit = titles.size
        tabLayout.setupWithViewPager(viewPager)
    }
}
