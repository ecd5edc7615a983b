/*
 * Shows the user's collected goods as a paged two-column grid with pull-to-refresh and load-more,
 * and lets the user select items and cancel their collection. initParams builds the adapter over
 * goodsCollectionList, and the network callbacks change that list in place and then notify the
 * adapter. initViewParams then wires the refresh listener and loads the first page. Selection
 * mode, select-all and cancellation are driven by BusEvent posts that onEvent handles on the main
 * thread, and the fragment posts its own select-all and edit-reset state through the same bus.
 */
package com.bradano.bubugao.components.mine.collection

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.GoodsCollectionRvAdapter
import com.bradano.bubugao.adapter.SelectRvAdapter
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataCollection
import com.bradano.bubugao.bean.GoodsCollection
import com.bradano.bubugao.components.category.GoodsDetailsActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.GapItemDecoration
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import kotlinx.android.synthetic.main.fragment_recycler_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

class GoodsCollectionFragment : BaseFragment(), BaseRvAdapter.OnItemClickListener, SelectRvAdapter.OnSelectAllChangedListener, BaseRefreshListener {

    private lateinit var goodsCollectionRvAdapter: GoodsCollectionRvAdapter
    /**
     * The next page to request. It starts at 1, refresh resets it to 1, and it only grows after a
     * non-empty response, so an empty or failed load-more asks for the same page again.
     */
    private var page: Int = 1
    /**
     * Page size, sent to getCollectionList as a string: ten items per page.
     */
    private val pageCount: String = "10"
    /**
     * The adapter holds this same list instance, so every update changes it in place and then
     * calls notifyDataSetChanged instead of replacing it.
     */
    private var goodsCollectionList: MutableList<GoodsCollection> = ArrayList()
    /**
     * One BusEvent is reused for every post, so an mMsg set by an earlier post stays on it;
     * refresh only overwrites mTarget.
     */
    private val busEvent = BusEvent()

    override fun onItemChildClick(childView: View, position: Int) {

    }

    override fun getLayoutId(): Int = R.layout.fragment_recycler_list

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initParams(savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroy, so bus events reach the fragment only
        // between these two points.
        EventBusManager.getInstance().register(this)
        val itemDecoration = GapItemDecoration.Builder(context!!)
                .span(2)
                .top(5)
                .bottom(5)
                .interval(10)
                .create()
        goodsCollectionRvAdapter = GoodsCollectionRvAdapter(context!!, R.layout.item_goods_collection, goodsCollectionList)
        goodsCollectionRvAdapter.onSelectAllChangedListener = this
        goodsCollectionRvAdapter.setOnItemClickListener(this)
        rv.layoutManager = GridLayoutManager(context!!, 2)
        // Item animations are off, so the full-list notifyDataSetChanged calls and selection
        // toggles redraw without animating.
        rv.itemAnimator = null
        rv.addItemDecoration(itemDecoration)
        rv.adapter = goodsCollectionRvAdapter
    }

    override fun initViewParams() {
        pullLayout.setRefreshListener(this)
        loadData()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }

    /**
     * 请求数据
     */
    override fun loadData() {
        // Fetches page number page with pageCount items. completion stops both the refresh and the
        // load-more indicator, whichever one started the call.
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java).getCollectionList("1", page.toString(), pageCount)
                .enqueue(object : ServerCallback<DataCollection>(activity!!) {
                    override fun success(call: Call<BaseBean<DataCollection>>, response: Response<BaseBean<DataCollection>>) {
                        // On the first page the old items are cleared, so a refresh replaces the
                        // list instead of appending to it.
                        if (page == 1) {
                            goodsCollectionList.clear()
                        }
                        // A missing or empty goodsList shows the empty placeholder on page 1. On
                        // later pages it shows a "nothing more" toast and leaves page unchanged.
                        if (response.body()!!.data.goodsList == null || response.body()!!.data.goodsList!!.isEmpty()) {
                            if (page == 1) {
                                layout_no_layout.visibility = View.VISIBLE
                            } else {
                                ToastUtil.showToast(context, getString(R.string.txt_nothing_tips))
                            }
                        } else {
                            layout_no_layout.visibility = View.GONE
                            goodsCollectionList.addAll(response.body()!!.data.goodsList!!)
                            goodsCollectionRvAdapter.notifyDataSetChanged()
                            // page advances only here. For example, after pages 1 and 2 have
                            // loaded, page is 3 and the next loadMore requests page 3.
                            page++
                        }


                    }

                    override fun fail(call: Call<BaseBean<DataCollection>>, t: Throwable) {
                        ToastUtil.showToast(context, t.message)
                    }

                    override fun completion() {
                        pullLayout.finishLoadMore()
                        pullLayout.finishRefresh()
                    }

                })
    }

    /**
     * 加载更多
     */
    override fun loadMore() {
        loadData()
    }

    /**
     * 下拉刷新
     */
    override fun refresh() {
        page = 1
        loadData()
        // A refresh also resets selection: it clears select-all, hides the checkboxes and posts
        // "no_edit" to listeners. It then turns load-more back on, which "show_goods_selection"
        // may have turned off.
        goodsCollectionRvAdapter.setSelectAll(false)
        goodsCollectionRvAdapter.showSelection(false)
        busEvent.mTarget = "no_edit"
        EventBusManager.getInstance().post(busEvent)
        pullLayout.setCanLoadMore(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BusEvent) {
        when (ev.mTarget) {
            "event.refresh.collection" -> refresh()
            "show_goods_selection" -> {
                // mMsg is cast to Boolean. While selection is shown, load-more is turned off, so
                // no new items are added mid-selection.
                val showSelect = ev.mMsg as Boolean
                goodsCollectionRvAdapter.showSelection(showSelect)
                pullLayout.setCanLoadMore(!showSelect)
            }
            "select_goods_all" -> goodsCollectionRvAdapter.setSelectAll(ev.mMsg as Boolean)
            "cancel_goods_collect" -> {
                val ids = getSelectIds()
                // An empty id string means nothing is selected, so no cancel request is sent.
                if (TextUtils.isEmpty(ids)) {
                    return
                }
                cancelCollect(ids)
            }
        }
    }

    /**
     * Joins the goodsId of every selected item with commas and trims the trailing comma. For
     * example, selected ids 3 and 7 give "3,7". If nothing is selected it returns "".
     */
    private fun getSelectIds(): String {
        val builder = StringBuilder("")
        for (bean in goodsCollectionList) {
            if (bean.isSelect) {
                builder.append("${bean.goodsId},")
            }
        }
        if (builder.isEmpty()) {
            return ""
        }
        return builder.substring(0, builder.length - 1).toString()
    }

    /**
     * The adapter calls this when its select-all state changes, and it forwards the flag as a
     * "check_all" event.
     */
    override fun onSelectAllChanged(isSelectAll: Boolean) {
        busEvent.mTarget = "check_all"
        busEvent.mMsg = isSelectAll
        EventBusManager.getInstance().post(busEvent)
    }

    /**
     * 取消收藏
     */
    private fun cancelCollect(goodsIds: String) {
        onDialogStart()
        val service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        service.cancelCollect("1", goodsIds)
                .enqueue(object : ServerCallback<Any>(context!!) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        ToastUtil.showToast(context, "取消收藏成功")
                        // After the server confirms, the selected items are removed from the local
                        // list, so the grid updates without a reload; page is not adjusted.
                        goodsCollectionList.removeAll { it.isSelect }
                        goodsCollectionRvAdapter.notifyDataSetChanged()
                        onDialogEnd()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(context, t.message)
                        onDialogEnd()
                    }

                    override fun completion() {
                        onDialogEnd()
                    }

                })
    }

    override fun onItemClick(itemView: View, position: Int) {
        val intent = Intent(context, GoodsDetailsActivity::class.java)
        // position indexes goodsCollectionList directly because the adapter shows that list. The
        // id is passed as a string in the "goods_id" extra.
        intent.putExtra("goods_id", goodsCollectionList[position].goodsId.toString())
        context!!.startActivity(intent)
    }


}
