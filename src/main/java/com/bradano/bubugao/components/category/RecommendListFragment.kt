/*
 * Shows a three-column grid of recommended entries for one category. getInstance stores the
 * category id under the "type" argument, and initViewParams reads it back after initParams has
 * built the service. initViewParams binds the grid adapter to mDatas and then requests the
 * category list. On success the recommend rows are appended and the recommend section is hidden
 * when no rows exist.
 */
package com.bradano.bubugao.components.category

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.CategoryRecommendAdapter
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataCategoryList
import com.bradano.bubugao.bean.Recommend
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil

import retrofit2.Call
import retrofit2.Response

class RecommendListFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_category_content
    }

    override fun initView(bundle: Bundle?) {
    }

    companion object {
        /**
         * The id is stored under the key "type", and initViewParams reads it back into categoryId.
         */
        fun getInstance(type: String): RecommendListFragment {
            val fragment = RecommendListFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var service: RetrofitService
    override fun initParams(bundle: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initViewParams() {
        categoryId = arguments!!.getString("type")
        initList()
        getCategoryList()
    }

    private var categoryId: String? = null
    private fun getCategoryList() {
        onDialogStart()
        // The second argument is always "1". context is force-unwrapped, so this throws if the
        // fragment has no context when the request starts.
        service.getCategoryList(categoryId, "1").enqueue(object :ServerCallback<DataCategoryList>(context!!){
            override fun success(
                call: Call<BaseBean<DataCategoryList>>,
                response: Response<BaseBean<DataCategoryList>>
            ) {
                // A response can arrive after the fragment's view is gone, and the early return
                // avoids touching views that no longer exist.
                if (view == null) return
                // Rows are appended without clearing, and getCategoryList is called only from
                // initViewParams.
                mDatas!!.addAll(response.body()!!.data.recommend)
                view!!.findViewById<LinearLayout>(R.id.linear_recommend).visibility = if (mDatas.isEmpty())
                    View.GONE
                else
                    View.VISIBLE
                categoryAdapter!!.notifyDataSetChanged()
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<DataCategoryList>>, t: Throwable) {
                if (view == null) return
                ToastUtil.showToast(this@RecommendListFragment.context, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    private var categoryAdapter: CategoryRecommendAdapter? = null

    private var mDatas = mutableListOf<Recommend>()
    fun initList() {
        categoryAdapter =
            CategoryRecommendAdapter(
                context!!,
                R.layout.item_cotegory_content,
                mDatas!!
            )
        // rootView comes from BaseFragment. Nested scrolling is turned off so the grid does not
        // take part in nested scrolling with its parent.
        val list = rootView.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = GridLayoutManager(list.context, 3)
        list.isNestedScrollingEnabled = false
        list.adapter = categoryAdapter
    }

}
