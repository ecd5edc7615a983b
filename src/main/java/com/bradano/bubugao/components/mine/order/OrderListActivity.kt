/*
 * Shows the user's orders as tabs in a ViewPager, with one OrderListFragment per kept order
 * status. initParams builds the fragments and titles from OrderStatus, opens the tab given by the
 * "type" extra and keeps type in step with the selected page. While the activity is alive it is
 * registered on the event bus. An "update_order_list" event reloads one tab and then posts
 * "update_mine_info". back() brings up MainActivity.
 */
package com.bradano.bubugao.components.mine.order

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.bradano.bubugao.MainActivity
import com.bradano.bubugao.R
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.config.OrderStatus
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager

import kotlinx.android.synthetic.main.activity_vp_with_tab.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的订单
 */
class OrderListActivity : ToolbarActivity() {
    private val titles: MutableList<String> = mutableListOf()
    private val fragments: MutableList<Fragment> = mutableListOf()
    /**
     * Index of the selected tab. It starts from the "type" extra, defaulting to 0, and is updated
     * by onPageSelected.
     */
    private var type: Int? = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_vp_with_tab
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar_vp
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initParams(bundle: Bundle?) {
        EventBusManager.getInstance().register(this)
        type = intent.getIntExtra("type", 0)
        val orderStatuses = OrderStatus.values()
        for (i in orderStatuses.indices) {
            // Skips the last two OrderStatus values. With six statuses, indices 0 to 3 become
            // tabs, so a tab's index equals the ordinal of its status.
            if (i < orderStatuses.size - 2) {
                val ordersFragment = OrderListFragment()
                val bundle = Bundle()
                bundle.putInt("order_status", orderStatuses[i].code)
                ordersFragment.arguments = bundle
                titles.add(orderStatuses[i].value)
                fragments.add(ordersFragment)
            }
        }
        viewPager.adapter = CommonPageAdapter(supportFragmentManager, fragments, titles)
        tabLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = type!!
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                type = position
            }
        })
    }


    override fun initViewParams() {

    }

    override fun back() {
        val mainIntent = Intent(this@OrderListActivity, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes the
        // activities above it, this one included, rather than starting a new instance.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(mainIntent)
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.my_order_text)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BusEvent) {
        ev.mTarget?.let {
            when (it) {
                "update_order_list" -> {
                    // mMsg is used as a tab index into fragments, so a non-Int value or an index
                    // outside the built tabs throws. This local shadows the field and leaves the
                    // selected tab unchanged.
                    val type = ev.mMsg as Int
                    val orderListFragment = fragments[type] as OrderListFragment
                    // Only a fragment that is attached to the activity is asked to reload.
                    if (orderListFragment.isAdded) orderListFragment.getOrderList()
                    updateMineInfo()
                }
            }
        }
    }

    private fun updateMineInfo() {
        val busEvent = BusEvent()
        busEvent.mTarget = "update_mine_info"
        EventBusManager.getInstance().post(busEvent)
    }
}
