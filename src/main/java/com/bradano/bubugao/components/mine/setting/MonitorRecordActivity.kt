/*
 * Shows supervision records for one Monitor in two tabs, learning records and purchase records,
 * each backed by its own MonitorRecordFragment. initParams reads the Monitor from the MONITOR_INFO
 * extra and then builds the fragments and wires the pager and tab strip. The toolbar title is
 * replaced by the monitor's childrenRemarks when that value is non-null.
 */
package com.bradano.bubugao.components.mine.setting

import android.os.Bundle
import android.support.v4.app.Fragment
import com.bradano.bubugao.R
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.Monitor
import kotlinx.android.synthetic.main.activity_monitor_record.*

class MonitorRecordActivity : ToolbarActivity() {

    private lateinit var mMonitor: Monitor
    // Each pair holds a tab title and the type key given to its fragment; list order sets tab
    // order.
    private var category = mutableListOf("学习记录" to "type.learning", "购买记录" to "type.bought")
    private var mFragments: MutableList<Fragment> = ArrayList()

    override fun getLayoutId(): Int = R.layout.activity_monitor_record

    override fun getToolBarId(): Int = R.id.toolbar_monitor_record

    override fun getToolBarTitle(): String = "监管记录"

    override fun initParams(bundle: Bundle?) {
        mMonitor = intent.getParcelableExtra(MONITOR_INFO)
        initFragment()
        setTabLayout()
    }

    override fun initView(bundle: Bundle?) {
    }

    override fun initViewParams() {
    }

    override fun onToolbarCreated() {
        super.onToolbarCreated()
        mMonitor.childrenRemarks?.let {
            setToolbarTitle(it)
        }
    }

    private fun initFragment() {
        category.forEach {
            mFragments.add(MonitorRecordFragment.newInstance(it.second, mMonitor))
        }
    }

    private fun setTabLayout() {
        // Both the adapter and the tab strip take their titles from category, so tabs line up with
        // fragments.
        viewPager.adapter = CommonPageAdapter(supportFragmentManager, mFragments, category.map { it.first })
        tabLayout.setViewPager(viewPager, category.map { it.first }.toTypedArray())
    }


    companion object {

        /**
         * Intent extra key under which callers must put a Parcelable Monitor.
         */
        const val MONITOR_INFO = "monitor.info"
    }
}
