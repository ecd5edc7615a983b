/*
 * Shows one kind of the user's learning cards in a pull-to-refresh list, picking the kind from a
 * type string passed in the arguments. On first visibility it registers for bus events, builds the
 * adapter over a shared card list, creates the API service, reads the type and fetches. Each fetch
 * refills that shared list and switches between the list and the empty view. Pull-to-refresh,
 * tapping the empty-view image and an "update_learning_card_list" bus event all fetch again.
 */
package com.bradano.bubugao.components.mine.learningcard

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.LearningCardAdapter
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.LearningCard
import com.bradano.bubugao.bean.request.LearnCardReq
import com.bradano.bubugao.components.category.CategoryContentListActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import kotlinx.android.synthetic.main.fragment_learning_card.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response
import kotlin.jvm.JvmStatic

/**
 * 我的学习卡
 */
class LearningCardFragment : BaseLazyFragment(), BaseRefreshListener, BaseRvAdapter.OnItemClickListener {

    /**
     * Assigned in onFragmentFirstVisible before the first fetch, so getLearningCards must not run
     * before that point.
     */
    private lateinit var mApi: RetrofitService

    private lateinit var mListAdapter: LearningCardAdapter

    /**
     * The adapter holds this same list instance, so results are cleared and added in place rather
     * than the field being reassigned.
     */
    private var mCardList: MutableList<LearningCard> = mutableListOf()

    /**
     * Stays "0" (TYPE_NO_USE) when no arguments are set.
     */
    private var cardListType: String = "0"

    private fun initAdapter() {
        mListAdapter = LearningCardAdapter(context!!, R.layout.item_learning_card, mCardList)
        mListAdapter.onItemClickListener = this
        rvCardList.run {
            layoutManager = LinearLayoutManager(context)
            adapter = mListAdapter
            itemAnimator = null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_learning_card
    }

    override fun initView(view: View) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration made in onFragmentFirstVisible.
        EventBusManager.getInstance().unregister(this)
    }

    override fun onFragmentFirstVisible() {
        EventBusManager.getInstance().register(this)

        // 我的页面的刷新控件
        pullLayout.setRefreshListener(this)
        // Only one page is ever requested, which is why loadMore is empty.
        pullLayout.setCanLoadMore(false)

        // The adapter must exist before any fetch, because the success callback notifies it.
        initAdapter()

        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        arguments?.let {
            // A missing key also gives "0".
            cardListType = it.getString(CATEGORY_TYPE, "0")
        }

        getLearningCards()

        // TYPE_NO_USE has no branch here, so it keeps the layout's default empty text.
        when (cardListType) {
            TYPE_USED -> noData.tv.text = "您还没有已使用的学习卡哦~"
            TYPE_OUT_DATA -> noData.tv.text = "您没有已过期的学习卡哦~"
        }

        noData.iv.setOnClickListener {
            getLearningCards()
        }
    }

    override fun onItemChildClick(childView: View, position: Int) {
    }

    override fun onItemClick(itemView: View, position: Int) {
        // Taps on used or expired cards do nothing.
        if (cardListType != TYPE_NO_USE) {
            return
        }

        // 点击了 “可使用” 状态的学习卡。跳转到分类，在分类页面展示当前卡可以使用的商品列表
        val intent = Intent(requireContext(), CategoryContentListActivity::class.java)
        intent.putExtra("specialId", 0)
        intent.putExtra("cat_id", 0)
        intent.putExtra("keyword", "")
        intent.putExtra("catId1", 0)
        // The tapped card's goods ids decide what the category screen lists, and null is sent as
        // an empty string.
        intent.putExtra("goods_ids", mCardList[position].goodsIds ?: "")
        startActivity(intent)
    }

    override fun loadMore() {
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
    }

    override fun refresh() {
        getLearningCards()
    }

    /**
     * 请求我的学习卡列表
     */
    private fun getLearningCards(isShowLoading: Boolean = true) {

        // The bus event path passes false, so it refreshes without the loading dialog.
        if (isShowLoading) {
            onDialogStart()
        }

        mApi.getLearningCards(
            BaseRequest(
                data = mapOf("studyCard" to LearnCardReq(cardListType, null, null))
            )
        ).enqueue(object : ServerCallback<List<LearningCard>>(requireContext()) {
            override fun success(call: Call<BaseBean<List<LearningCard>>>, response: Response<BaseBean<List<LearningCard>>>) {
                mCardList.clear()
                mCardList.addAll(response.body()!!.data)
                mListAdapter.notifyDataSetChanged()

                // An empty result hides the list with INVISIBLE and shows noData, whose image tap
                // retries the fetch.
                if (mCardList.size == 0) {
                    noData.visibility = View.VISIBLE
                    pullLayout.visibility = View.INVISIBLE
                } else {
                    noData.visibility = View.GONE
                    pullLayout.visibility = View.VISIBLE
                }
            }

            // Stops the pull-to-refresh indicator, and closes the dialog only when this call
            // opened it.
            override fun completion() {
                pullLayout.finishRefresh()
                if (isShowLoading) {
                    onDialogEnd()
                }
            }

            override fun fail(call: Call<BaseBean<List<LearningCard>>>, t: Throwable) {
                // On failure the list and view visibility keep their previous state.
                ToastUtil.showToast(context, "数据加载失败...")
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        // Any other target is ignored.
        when (busEvent.mTarget) {
            "update_learning_card_list" -> {
                getLearningCards(false)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String): LearningCardFragment {
            val fragment = LearningCardFragment()
            val bundle = Bundle()
            bundle.putString(CATEGORY_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Argument key read back in onFragmentFirstVisible.
         */
        private const val CATEGORY_TYPE: String = "cat.type"
        const val TYPE_NO_USE : String = "0" // 可使用的学习卡
        const val TYPE_USED : String = "1"  //已使用的学习卡
        const val TYPE_OUT_DATA : String = "2"       // 已过期的学习卡
    }

}
