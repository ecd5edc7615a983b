/*
 * Shows a paged list of the user's collected articles: pages of ten are fetched from the server
 * into one list that also backs the RecyclerView adapter. Pull-to-refresh resets the page counter
 * and reloads, and load-more asks for the next page. The page counter advances only when a page
 * comes back with data. Event-bus messages switch edit mode on and off, select or clear all rows,
 * cancel selected collections or trigger a refresh, and the adapter's select-all state is posted
 * back out. The fragment registers on the bus in initParams and unregisters in onDetach.
 */
package com.bradano.bubugao.components.mine.collection

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.ArticleCollectionRvAdapter
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.SelectRvAdapter
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.ArticleCollection
import com.bradano.bubugao.bean.DataCollection
import com.bradano.bubugao.components.discovery.ArticalDetailActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import kotlinx.android.synthetic.main.fragment_recycler_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

class ArticleCollectionFragment : BaseFragment(), BaseRvAdapter.OnItemClickListener,
    SelectRvAdapter.OnSelectAllChangedListener, BaseRefreshListener {


    private lateinit var articleCollectionRvAdapter: ArticleCollectionRvAdapter
    /**
     * One-based page to request next; refresh sets it back to 1, and it rises only after a
     * non-empty page, so an empty load-more asks for the same page again.
     */
    private var page = 1
    private val pageCount = "10"
    /**
     * The adapter is built on this same list object, so changes made here appear only after
     * notifyDataSetChanged.
     */
    private val articleCollectionList = ArrayList<ArticleCollection>()//文章集合
    /**
     * A single event object is reused for every post, with mTarget and mMsg overwritten before
     * each one.
     */
    private val busEvent = BusEvent()

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initParams(savedInstanceState: Bundle?) {
        EventBusManager.getInstance().register(this)
        articleCollectionRvAdapter = ArticleCollectionRvAdapter(context!!,R.layout.item_article_collection,articleCollectionList)
        articleCollectionRvAdapter.onSelectAllChangedListener = this
        articleCollectionRvAdapter.setOnItemClickListener(this)
        rv.itemAnimator = null
        rv.setLayoutManager(LinearLayoutManager(context!!))
        rv.adapter = articleCollectionRvAdapter
    }

    override fun initViewParams() {
        pullLayout.setRefreshListener(this)
        loadData() //首次请求数据

    }

    override fun onItemClick(itemView: View, position: Int) {
        //跳到文章详情
        val intent = Intent(context, ArticalDetailActivity::class.java)
        // Position indexes straight into articleCollectionList, which matches adapter order
        // because the adapter wraps this list.
        intent.putExtra("artical_seq", articleCollectionList[position].seq)
        intent.putExtra("item_position",position)
        startActivity(intent)
    }

    override fun onItemChildClick(childView: View, position: Int) {
    }

    override fun onDetach() {
        super.onDetach()
        EventBusManager.getInstance().unregister(this)
    }

    override fun loadData() {
        //获取文章
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
                .getCollectionList("2",page.toString(),pageCount).enqueue(object : ServerCallback<DataCollection>(activity!!) {
                    override fun success(call: Call<BaseBean<DataCollection>>, response: Response<BaseBean<DataCollection>>) {
                        // On page 1 the old items are cleared only when the response arrives, so
                        // they stay on screen while a refresh is in flight.
                        if (page == 1) {
                            articleCollectionList.clear()
                        }

                        if (response.body()!!.data.articleList != null && response.body()!!.data.articleList!!.isNotEmpty()) {
                            //有数据
                            articleCollectionList.addAll(response.body()!!.data.articleList!!)
                            layout_no_layout.visibility = View.GONE
                            articleCollectionRvAdapter.notifyDataSetChanged()
                            page++

                        } else {
                            // An empty first page shows the empty layout; an empty later page
                            // shows a "nothing more" toast and leaves page unchanged.
                            if (page == 1) {
                                //没数据
                                layout_no_layout.visibility = View.VISIBLE
                            } else {
                                ToastUtil.showToast(context, getString(R.string.txt_nothing_tips))
                            }

                        }

                    }

                    override fun fail(call: Call<BaseBean<DataCollection>>, t: Throwable) {
                        ToastUtil.showToast(context, t.message)
                    }

                    // Ends both the refresh and the load-more indicators, whichever of the two
                    // started the request.
                    override fun completion() {
                        pullLayout.finishRefresh()
                        pullLayout.finishLoadMore()
                    }
                })
    }

    override fun loadMore() {
        loadData()
    }

    /**
     * Sets page to 1 before loadData reads it, then posts "no_edit" to leave edit mode and
     * re-enables load-more, which edit mode turns off.
     */
    override fun refresh() {
        page = 1
        loadData()
        busEvent.mTarget = "no_edit"//刷新后取消编辑模式
        EventBusManager.getInstance().post(busEvent)
        pullLayout.setCanLoadMore(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BusEvent) {
        if (ev.mTarget == null) {
            return
        }
        when (ev.mTarget) {
            "show_article_selection" -> {
                //是否展示selection
                val isShow = ev.mMsg as Boolean
                articleCollectionRvAdapter.showSelection(isShow)
                //是否可以加载更多，编辑状态不能加载
                val canLoadMore = !isShow
                pullLayout.setCanLoadMore(canLoadMore)
            }
            "select_article_all" -> {
                //设置全选还是全不选
                articleCollectionRvAdapter.setSelectAll(ev.mMsg as Boolean)
            }
            "cancel_article_collect" -> {
                //取消收藏
                val ids = getSelectIds()
                // With nothing selected, getSelectIds returns an empty string and no request is
                // sent.
                if (TextUtils.isEmpty(ids)) return
                cancelCollect(ids)
            }
            "event.refresh.collection" -> refresh()
            else -> {
            }
        }
    }

    /**
     * Joins the seq of every selected item with commas: selected seqs 5 and 9 build "5,9,", and
     * the trailing comma is cut to give "5,9".
     */
    private fun getSelectIds() : String{
        //获取选中id
        val buffer = StringBuilder("")
        for (articleCollection in articleCollectionList) {
            if (articleCollection.isSelect) {
                buffer.append("${articleCollection.seq},")
            }
        }
        if (buffer.isEmpty()) return ""
        return buffer.substring(0,buffer.length-1)
    }

    /**
     * Called by the adapter when its all-selected state changes, and passes that state on under
     * the target "check_all".
     */
    override fun onSelectAllChanged(isSelectAll: Boolean) {
        busEvent.mTarget = "check_all"
        busEvent.mMsg = isSelectAll
        EventBusManager.getInstance().post(busEvent)
    }


    /**
     * Shows the dialog with onDialogStart before the request; the callbacks call onDialogEnd on
     * success or failure and again in completion.
     */
    private fun cancelCollect(ids: String) {
        onDialogStart()
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
                .cancelCollect("2",ids).enqueue(object : ServerCallback<Any>(context!!) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        ToastUtil.showToast(context, "取消收藏成功")
                        // Removes rows by their current isSelect flag, the same flag getSelectIds
                        // read when it built the id string.
                        articleCollectionList.removeAll { it.isSelect }
                        articleCollectionRvAdapter.notifyDataSetChanged()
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
}
