/*
 * Builds a three-tab pager of course lists. initViewParams triggers initTabLayout, which fills the
 * pager through getFragments using the titles list, links the tab bar to the pager, and draws
 * vertical dividers between the tabs.
 */
package com.bradano.bubugao.components.course

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout

import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.utils.ScreenUtils
import kotlinx.android.synthetic.main.fragment_course.view.*

class CourseFragment : BaseFragment() {

	private var titles: MutableList<String> = mutableListOf("已购买", "已过期", "赠送")

	private var fragments: MutableList<Fragment> = mutableListOf()

	override fun getLayoutId(): Int {
		return R.layout.fragment_course
	}

	override fun initView(savedInstanceState: Bundle?) {

	}

	override fun initParams(bundle: Bundle?) {

	}

	override fun initViewParams() {
		initTabLayout()
	}

	/**
	 * 初始化TabLayout、Fragment
	 */
	private fun initTabLayout() {
		rootView.viewPager.adapter = CommonPageAdapter(childFragmentManager, getFragments(), titles)
		rootView.tabLayout.setupWithViewPager(rootView.viewPager)

		// The limit equals the page count (3), so every tab page stays created while the user
		// switches tabs.
		rootView.viewPager.offscreenPageLimit = titles.size

		rootView.viewPager.setCanScroll(true)
		val mainTabs = rootView.tabLayout.childCount
		for (i in 0 until mainTabs) {
			// Each direct child of the tab bar is cast to LinearLayout, and a child of any other
			// type makes this cast throw.
			val linearLayout = rootView.tabLayout
				.getChildAt(i) as LinearLayout
			linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
			linearLayout.dividerDrawable = ContextCompat.getDrawable(context!!, R.drawable
				.layout_divider_vertical)
			linearLayout.dividerPadding = ScreenUtils.dp2px(context!!,10f)
		}
	}

	// Appends one page per title to the shared fragments field without clearing it, so it must run
	// only once per view setup. Indices 0 and 1 get CourseListFragment, and index 2 gets
	// GiftCourseListFragment.
	private fun getFragments(): MutableList<Fragment> {
		for (i in 0 until titles.size) {
			if (i != 2){
				fragments.add(CourseListFragment.getInstance(i))
			}else{
				fragments.add(GiftCourseListFragment.getInstance(i))
			}
		}
		return  fragments
	}
}
