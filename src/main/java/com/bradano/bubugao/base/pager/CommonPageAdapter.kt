/*
 * Serves a fixed list of fragments, with titles matched by index. If the title list is shorter
 * than the fragment list, the extra pages get null titles.
 */
package com.bradano.bubugao.base.pager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * 带标题的 Fragment 页面适配器
 */
class CommonPageAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val titles: List<String>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
