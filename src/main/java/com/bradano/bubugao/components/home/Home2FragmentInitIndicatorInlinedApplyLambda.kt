/*
 * Supplies the tab titles for a MagicIndicator CommonNavigator, with one HomePagerTitleView for
 * each HomeClassify. Each title shows the classify name at 19sp, gray when unselected and in the
 * accent color when selected. getIndicator returns null, so no indicator line is drawn under the
 * titles. Tapping a title looks up the fragment's viewPager and jumps to the same index, which
 * keeps the titles and pages in step only while classifyList order matches the pager's page order.
 */
package com.bradano.bubugao.components.home

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.HomeClassify
import com.bradano.bubugao.views.indicator.HomePagerTitleView

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class Home2FragmentInitIndicatorInlinedApplyLambda(private val fragment: Home2Fragment, private val classifyList: List<HomeClassify>) :
    CommonNavigatorAdapter() {
    override fun getIndicator(context: Context) = null

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = HomePagerTitleView(context)
        view.text = classifyList[index].classifyName
        view.textSize = 19f
        view.normalColor = ContextCompat.getColor(context, R.color.colorGray66)
        view.selectedColor = ContextCompat.getColor(context, R.color.colorAccent)
        view.setOnClickListener {
            // fragment.view!! throws if a title is tapped after the fragment's view has been
            // destroyed.
            val pager = fragment.view!!.findViewById<ViewPager>(R.id.viewPager)
            pager.currentItem = index
        }
        return view
    }

    override fun getCount() = classifyList.size

}
