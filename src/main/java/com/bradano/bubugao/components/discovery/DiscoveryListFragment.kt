/*
 * Shows a paged, pull-to-refresh list of discovery rows for the group code passed in through
 * getInstance. The first time the fragment becomes visible, it wires the refresh listener, builds
 * the service and adapter, then loads page 1. refresh() resets page to 1 and loadMore() asks for
 * the current page. Each successful response appends rows to mDatas and advances page. Tapping a
 * row opens its detail screen if the user is logged in, and the login screen otherwise.
 */
package com.bradano.bubugao.components.discovery

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.DiscoveryListAdapter
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataDiscoveryList
import com.bradano.bubugao.bean.Row
import com.bradano.bubugao.components.login.LoginActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.fragment_recycler_list.*
import kotlinx.android.synthetic.main.fragment_recycler_list.view.*
import retrofit2.Call
import retrofit2.Response

class DiscoveryListFragment : BaseLazyFragment(), BaseRvAdapter.OnItemClickListener, BaseRefreshListener {
    /**
     * Next page to request; a successful load increments it.
     */
    private var page: Int = 1
    private lateinit var server: RetrofitService
    private lateinit var discoveryListAdapter: DiscoveryListAdapter
    private var mDatas = mutableListOf<Row>()
    /**
     * Sent unchanged with every request; nothing here reassigns it.
     */
    private var fromTs: String = "0"
    private var grp: String = "1"
    /**
     * Rows asked for per request, and the threshold for the end-of-list toast.
     */
    private var pageCount: Int = 10
    companion object {
        fun getInstance(code : String) : DiscoveryListFragment {
            val fragment = DiscoveryListFragment()
            val bundle = Bundle()
            // Stored under "title" and read back into grp in onFragmentFirstVisible.
            bundle.putString("title", code)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onFragmentFirstVisible() {
        Logger.e("onFragmentFirstVisible()")
        pullLayout.setRefreshListener(this@DiscoveryListFragment)
        grp = arguments!!.getString("title")
        server = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // Must run before getDiscoverList, because the success callback uses the lateinit
        // discoveryListAdapter.
        initList()
        getDiscoverList()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if(isVisible)
            Logger.d("onFragmentVisibleChange()")
    }

    private fun getDiscoverList() {
        onDialogStart()
        server.getDiscoverList(grp, fromTs, page.toString(), pageCount.toString()).enqueue(object : ServerCallback<DataDiscoveryList>(context!!) {
            override fun success(call: Call<BaseBean<DataDiscoveryList>>, response: Response<BaseBean<DataDiscoveryList>>) {
                // The response can arrive after the fragment's view is gone, so the callback stops
                // here rather than touching pullLayout or rootView.
                if (view == null) return
                onDialogEnd()
                // Page 1 means a first load or a refresh, so the old rows are replaced rather than
                // appended to.
                if (page == 1)
                    mDatas.clear()
                mDatas.addAll(response.body()!!.data.rows)
                // Show the empty placeholder only when there is nothing to list
                if (mDatas.size == 0) {
                    rootView!!.findViewById<View>(R.id.layout_no_layout).visibility = View.VISIBLE
                } else {
                    rootView!!.findViewById<View>(R.id.layout_no_layout).visibility = View.GONE
                }
                // With pageCount 10, a page 3 that returns 4 rows shows the no-more toast; a short
                // page 1 does not.
                if (response.body()!!.data.rows.size < pageCount && page > 1)
                    ToastUtil.showToast(context, getString(R.string.txt_nothing_tips))
                // Advanced only on success, so the next loadMore requests the following page.
                page++
                discoveryListAdapter.notifyDataSetChanged()
                pullLayout.finishRefresh()
                pullLayout.finishLoadMore()
            }

            // Leaves page unchanged, so the next loadMore retries the same page; both spinners are
            // stopped either way.
            override fun fail(call: Call<BaseBean<DataDiscoveryList>>, t: Throwable) {
                if (view == null) return
                ToastUtil.showToast(context, t.message)
                pullLayout.finishRefresh()
                pullLayout.finishLoadMore()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }
    private fun initList() {
        discoveryListAdapter =DiscoveryListAdapter(context!!, R.layout.item_discovery_list, mDatas)
        discoveryListAdapter.setOnItemClickListener(this)
        with(rootView!!.rv) {
            layoutManager = LinearLayoutManager(context)
            adapter = discoveryListAdapter
            // With no item animator, notifyDataSetChanged redraws rows without change animations.
            itemAnimator = null
        }
    }


    override fun loadMore() {
        getDiscoverList()
    }

    override fun refresh() {
        page = 1
        getDiscoverList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initView(view: View) {

    }

    override fun onItemClick(itemView: View, position: Int) {
        var intent = Intent()
        // Without a login, the same intent is retargeted at LoginActivity and no row data is
        // attached.
        if (LoginUtil.isLogin(context!!)) {
            intent.setClass(context,ArticalDetailActivity::class.java)
            intent.putExtra("artical_seq",mDatas[position].seq)

        } else {
            intent.setClass(context,LoginActivity::class.java)
        }
        startActivity(intent)
    }

    override fun onItemChildClick(childView: View, position: Int) {

    }

}
