/*
 * Maps each pager position to the fragment stored under that category's id, so page order follows
 * classifyList. getValue throws when the map lacks an id. Returning POSITION_NONE makes
 * notifyDataSetChanged rebuild every page.
 */
package com.bradano.bubugao.base.pager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import com.bradano.bubugao.bean.HomeClassify

/**
 * 首页分类页面：按分类列表的顺序显示，分类的 id 对应页面；列表重新排序后刷新全部页面
 */
class HomeClassifyPageAdapter(fm: FragmentManager, private val fragments: MutableMap<Int, Fragment>, private val classifyList: List<HomeClassify>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments.getValue(classifyList[position].id)

    override fun getCount(): Int = classifyList.size

    override fun getPageTitle(position: Int): CharSequence? = classifyList[position].classifyName

    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
}
