/*
 * Shows the user's learning cards in three tabs, one for each status. Each pair in category holds
 * a tab title and a status code. initViewParams creates one LearningCardFragment per pair and then
 * binds the ViewPager and SlidingTabLayout to the same titles. A toolbar image opens
 * AddLearningCardActivity.
 */
package com.bradano.bubugao.components.mine.learningcard

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.ViewStub
import android.widget.ImageView

import com.flyco.tablayout.SlidingTabLayout
import com.bradano.bubugao.R
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.base.toolbar.ToolbarActivity

class LearningCardActivity : ToolbarActivity() {

    //不同状态的学习卡类型 ： 0:未使用 1:已使用 2:已过期
    private var category = listOf("待使用" to "0", "已使用" to "1", "已过期" to "2")

    //fragments
    private val mFragments = mutableListOf<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_learning_card
    }

    override fun getToolBarId(): Int {
        return R.id.toolBar
    }

    override fun getToolBarTitle(): String {
        return "学习卡"
    }

    override fun initParams(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        // The fragments must exist before setTabLayout builds the adapter from mFragments.
        initFragments()
        setTabLayout()
    }

    override fun onToolbarCreated() {
        super.onToolbarCreated()
        val rightView = getToolBar().findViewById<ViewStub>(R.id.right_view)
        rightView.layoutResource = R.layout.layout_toolbar_right_image
        // A ViewStub can be inflated only once. A second call throws IllegalStateException, so
        // this must run once per toolbar.
        val ivAddLearingCard = rightView.inflate() as ImageView
        ivAddLearingCard.setImageResource(R.mipmap.icon_add_learning_card)
        ivAddLearingCard.setOnClickListener { startActivity(Intent(this, AddLearningCardActivity::class.java)) }
    }

    /**
     * 初始化Fragment
     */
    private fun initFragments() {
        category.forEach {
            // Appends without clearing, so a second call would duplicate every page.
            mFragments.add(LearningCardFragment.newInstance(it.second))
        }
    }

    /**
     * 设置标签栏
     */
    private fun setTabLayout() {
        findViewById<ViewPager>(R.id.viewPager).adapter = CommonPageAdapter(supportFragmentManager, mFragments, category.map { it.first })
        // Titles come from the same category map, so tab labels line up with the adapter's pages.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.viewPager), category.map { it.first }.toTypedArray())
    }
}
