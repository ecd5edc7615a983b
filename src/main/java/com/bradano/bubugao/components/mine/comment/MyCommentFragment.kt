/*
 * Lazily loads and pages through the user's comments of one type, which the hosting activity
 * passes in. On first visibility it creates the service, reads the type, registers itself as the
 * pull-to-refresh listener, builds the list and makes the first request. Refresh and load-more
 * both go through getCommentList, which reads the shared page counter. Refresh resets the counter
 * to 1 so the next response replaces the list. Each success either replaces or appends items,
 * updates the empty-state view, advances the page and ends any pull gesture.
 */
package com.bradano.bubugao.components.mine.comment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.MyCommentAdapter
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataMyComment
import com.bradano.bubugao.bean.DiscussInfo
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener

import retrofit2.Call
import retrofit2.Response

class MyCommentFragment : BaseLazyFragment(), BaseRefreshListener {

    companion object {
        /**
         * The type is stored in the arguments under "type" and is read back only in
         * onFragmentFirstVisible, where it defaults to 0 if missing.
         */
        fun getInstance(type: Int): MyCommentFragment {
            val fragment = MyCommentFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var myCommentAdapter: MyCommentAdapter
    private lateinit var service: RetrofitService
    private var type = 0
    /**
     * This same list instance is handed to the adapter. Responses change it in place and then
     * notify the adapter, so the property must not be given a new list.
     */
    private var comments: MutableList<DiscussInfo> = mutableListOf()
    /**
     * Holds the next page to request. Each successful response advances it by one.
     */
    private var page = 1 //页数
    private var pageCount = 10 //每页条数

    override fun initView(view: View) {}

    /**
     * No reset happens here, so this requests the page after the last one loaded.
     */
    override fun loadMore() {
        getCommentList()
    }

    override fun refresh() {
        // Setting the page back to 1 makes the success handler clear the old items before adding
        // the new ones.
        page = 1
        getCommentList()
    }

    private fun initList() {
        myCommentAdapter = MyCommentAdapter(context!!, R.layout.item_my_comment, comments)
        //设置适配器
        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv).adapter = myCommentAdapter
    }

    private fun getCommentList() {
        // The loading dialog opened here is closed in completion.
        onDialogStart()


        // The type, page and page size are all sent as strings.
        service.getMyComment(
            type.toString(), page.toString(),
            pageCount.toString()
        ).enqueue(object : ServerCallback<DataMyComment>(context!!) {
            override fun success(
                call: Call<BaseBean<DataMyComment>>,
                response: Response<BaseBean<DataMyComment>>
            ) {
                // A first-page response replaces the list. For example, after three loaded pages
                // of 30 items, a refresh clears all 30 before adding the new page.
                if (page == 1) {
                    comments.clear()
                }
                comments.addAll(response.body()!!.data.discussInfo)
                // A page shorter than pageCount marks the end of the data. For example, page 3
                // returning 4 items shows the "nothing more" toast, but a short first page stays
                // silent.
                if (response.body()!!.data.discussInfo.size < pageCount) {
                    if (page > 1) {
                        ToastUtil.showToast(this@MyCommentFragment.context, getString(R.string.txt_nothing_tips))
                    }
                }

                // The empty-state layout is shown only when no items were loaded at all.
                if (comments.size == 0) {
                    view!!.findViewById<View>(R.id.layout_no_layout).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<View>(R.id.layout_no_layout).visibility = View.GONE
                }
                myCommentAdapter.notifyDataSetChanged()
                // The page advances even after a short page, so a later load-more asks for the
                // next number.
                page++
                view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
            }

            override fun fail(call: Call<BaseBean<DataMyComment>>, t: Throwable) {
                // If the fragment's view is gone, this returns before showing the toast or
                // touching the pull layout.
                if (view == null) return
                ToastUtil.showToast(this@MyCommentFragment.context, t.message)
                view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }


    /**
     * Order matters: the service and type must be set before getCommentList runs, and initList
     * must create the adapter before any success handler notifies it.
     */
    override fun onFragmentFirstVisible() {
        service = RetrofitUtils.instance!!.create(RetrofitService::class.java)
        type = arguments!!.getInt("type", 0)
        view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)
        initList()
        getCommentList()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {

    }
}
