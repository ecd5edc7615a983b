/*
 * On start, loads hot search keywords from the server into a flow layout. Any entered or tapped
 * keyword becomes an Intent for CategoryContentListActivity. search() hands that Intent back as
 * the result when this screen was started for a result, otherwise starts the list itself, and
 * finishes in both cases. Empty or blank input never leaves the screen.
 */
package com.bradano.bubugao.components.category

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.HotSearchList
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_search_category_list.*
import retrofit2.Call
import retrofit2.Response

/**
 * 商品搜索：输入关键字或点热门搜索，从商品列表打开时把关键字带回列表
 */
class SearchCategoryListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in initParams and used by getHotSearchList. Reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var service: RetrofitService

    override fun getLayoutId(): Int = R.layout.activity_search_category_list

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
        iv_back.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        // The listener returns true for every editor action, so each IME action counts as handled.
        // Only IME_ACTION_SEARCH triggers a search.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(et_search.text.toString().trim())
            true
        }
        getHotSearchList()
    }

    private fun getHotSearchList() {
        service.getHotSearchList().enqueue(object : ServerCallback<List<HotSearchList>>(this) {
            override fun success(call: Call<BaseBean<List<HotSearchList>>>, response: Response<BaseBean<List<HotSearchList>>>) {
                // Builds the flow layout's adapter from the returned keyword list, giving it this
                // activity as context.
                flow_hot_search.adapter = SearchCategoryListActivityInitListClosure(this@SearchCategoryListActivity, response.body()!!.data)
            }

            override fun fail(call: Call<BaseBean<List<HotSearchList>>>, t: Throwable) {
                // On failure only the throwable's message is shown, and no adapter is set on the
                // flow layout.
                ToastUtil.showToast(this@SearchCategoryListActivity, t.message)
            }

            override fun completion() {
            }
        })
    }

    /**
     * The keyword arrives already trimmed from both the search button and the IME search key. An
     * empty keyword shows a toast and returns without finishing.
     */
    fun search(keyword: String) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast(this, "请输入搜索内容")
            return
        }
        // Carries the keyword, with cat_id, catId1 and specialId each set to Int 0.
        val intent = Intent(this, CategoryContentListActivity::class.java)
                .putExtra("keyword", keyword)
                .putExtra("cat_id", 0)
                .putExtra("catId1", 0)
                .putExtra("specialId", 0)
        // callingActivity is non-null only when this screen was started for a result. In that case
        // the keyword goes back as RESULT_OK data instead of opening a new list screen.
        if (callingActivity != null) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            startActivity(intent)
        }
        // Runs after either branch, so the search screen closes once a keyword is accepted.
        finish()
    }

    override fun onClick(v: View?) {
        // when matches v by equality against the synthetic view references. Clicks on any other
        // view are ignored.
        when (v) {
            iv_back -> finish()
            tv_search -> search(et_search.text.toString().trim())
        }
    }
}
