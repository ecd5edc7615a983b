/*
 * Shows the goods and article collection pages in a tabbed pager and passes edit-mode actions to
 * them over the event bus. initParams builds both fragments, hands them to initTabLayout and
 * registers for bus events, which onDestroy unregisters. The edit, check-all and delete callbacks
 * choose a target string from the selected tab and post one shared BusEvent. Incoming events
 * either set the check-all state or leave edit mode.
 */
package com.bradano.bubugao.components.mine.collection

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.bradano.bubugao.R
import com.bradano.bubugao.base.EditableActivity
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.views.CustomViewPager
import kotlinx.android.synthetic.main.activity_vp_with_tab.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CollectionActivity : EditableActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The order must match fragments: index 0 is goods and 1 is articles. The size also sets the
     * pager's offscreen limit.
     */
    private val titles = listOf("商品", "文章")
    private lateinit var goodsColectionFragment: GoodsCollectionFragment
    private lateinit var articleCollectionFragment: ArticleCollectionFragment
    private val fragments = mutableListOf<Fragment>()
    /**
     * One event object is reused for every outgoing post, so mTarget and mMsg keep their values
     * between calls.
     */
    private val busEvent = BusEvent()
    override fun initParams(savedInstanceState: Bundle?) {
        goodsColectionFragment = GoodsCollectionFragment()
        articleCollectionFragment = ArticleCollectionFragment()
        fragments.add(goodsColectionFragment)
        fragments.add(articleCollectionFragment)
        // This must run after both fragments are added, because the adapter receives this list.
        initTabLayout()
        EventBusManager.getInstance().register(this)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_vp_with_tab
    }


    override fun initViewParams() {
        tabLayout.tabMode = TabLayout.MODE_FIXED
        cb_check_all.setOnCheckedChangeListener(this)
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.my_collection_text)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BusEvent) {
        when (ev.mTarget) {
            "check_all" -> {
                // The cast throws if mMsg is not a Boolean.
                checkAll(ev.mMsg as Boolean, false)
            }
            "no_edit" -> {
                // This only acts while the edit bar is showing. Tabs come back and swiping is
                // allowed again, the same view state as onEditStatusChanged(false).
                if (isEditBarVisible()) {
                    setEditBarVisible(true)
                    tabLayout.visibility = View.VISIBLE
                    viewPager.canScroll = true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A local event is used so that the shared busEvent's target is not overwritten. It posts
        // on every resume, including the first.
        val busEvent = BusEvent()
        busEvent.mTarget = "event.refresh.collection"
        EventBusManager.getInstance().post(busEvent)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }

    private fun initTabLayout() {
        viewPager.adapter = CommonPageAdapter(supportFragmentManager, fragments, titles)
        tabLayout.setupWithViewPager(viewPager)
        // With two titles the limit is 2, so neither page is destroyed while the other is shown.
        viewPager.offscreenPageLimit = titles.size
        viewPager.canScroll = true
        for (i in 0 until tabLayout.childCount) {
            // Each child must be a LinearLayout (the tab strip), or the cast throws.
            val tabStrip = tabLayout.getChildAt(i) as LinearLayout
            tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)
            tabStrip.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical))
            tabStrip.setDividerPadding(ScreenUtils.dp2px(this, 10f))
        }

    }

    override fun onEditStatusChanged(isEditable: Boolean) {
        // While editing, paging is locked and the tabs are hidden, so selection stays on one page.
        viewPager.canScroll = !isEditable
        tabLayout.visibility = if (isEditable) View.GONE else View.VISIBLE
        // A position other than 0 or 1 leaves mTarget at its previous value.
        when (tabLayout.selectedTabPosition) {
            0 -> {
                busEvent.mTarget = "show_goods_selection"
            }
            1 -> {
                busEvent.mTarget = "show_article_selection"
            }

        }
        busEvent.mMsg = isEditable
        EventBusManager.getInstance().post(busEvent)
    }

    override fun onCheckAll(isChecked: Boolean) {
        when (tabLayout.selectedTabPosition) {
            0 -> {
                busEvent.mTarget = "select_goods_all"
            }
            1 -> {
                busEvent.mTarget = "select_article_all"
            }

        }
        busEvent.mMsg = isChecked
        EventBusManager.getInstance().post(busEvent)

    }

    override fun onDelete() {
        when (tabLayout.selectedTabPosition) {
            0 -> {
                busEvent.mTarget = "cancel_goods_collect"
            }
            1 -> {
                busEvent.mTarget = "cancel_article_collect"
            }

        }
        // mMsg is not set here, so it carries the value from the last edit-status or check-all
        // post.
        EventBusManager.getInstance().post(busEvent)
    }
}
