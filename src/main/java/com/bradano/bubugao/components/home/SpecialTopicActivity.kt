/*
 * Shows every goods item of one special topic, loaded in a single request when the screen starts.
 * The topic id, display name and classify type arrive as intent extras under the companion keys.
 * initParams reads them, initView builds the list, and initViewParams starts the load. The
 * classify type chooses both the layout manager and the item type set on each loaded goods item,
 * so the adapter draws either a two-column book grid or a single-column list.
 */
package com.bradano.bubugao.components.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.HomeCourseListAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.GoodsV2
import com.bradano.bubugao.bean.Page
import com.bradano.bubugao.components.course.CourseDetail2Activity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import kotlinx.android.synthetic.main.activity_special_topic.*
import retrofit2.Call
import retrofit2.Response

/**
 * 专题页：专题下的全部课程，classify.type 为 2 时按书本显示
 */
class SpecialTopicActivity : ToolbarActivity() {

    private lateinit var mApi: RetrofitService
    private var mSpecialId = 0
    private var mClassifyType: String? = null
    /**
     * The adapter holds this same list instance, so it is only ever cleared and refilled in place.
     */
    private val mGoodsList = mutableListOf<GoodsV2>()

    override fun getLayoutId(): Int = R.layout.activity_special_topic

    override fun getToolBarId(): Int = R.id.toolBar

    /**
     * Falls back to a fixed title when the name extra is missing, empty or blank.
     */
    override fun getToolBarTitle(): String = intent.getStringExtra(KEY_SPECIAL_NAME).takeUnless { it.isNullOrBlank() } ?: "专题"

    override fun initParams(savedInstanceState: Bundle?) {
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // Without the id extra this stays 0.
        mSpecialId = intent.getIntExtra(KEY_SPECIAL_ID, 0)
        mClassifyType = intent.getStringExtra(KEY_CLASSIFY_TYPE)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Only the string "2" gives a two-column grid; null or any other value gives a vertical
        // list.
        rv.layoutManager = if (mClassifyType == "2") GridLayoutManager(this, 2) else LinearLayoutManager(this)
        val adapter = HomeCourseListAdapter(mGoodsList)
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, CourseDetail2Activity::class.java).putExtra(CourseDetail2Activity.KEY_GOODS_ID, mGoodsList[position].goodsId))
        }
        rv.adapter = adapter
    }

    override fun initViewParams() {
        getGoodsList()
    }

    private fun getGoodsList() {
        onDialogStart()
        // Filters goods by this topic id as activityId and asks for page 1 with a size of 500; no
        // further pages are fetched.
        val request = BaseRequest<Any>(data = mapOf("goods" to mapOf("activityId" to mSpecialId)), page = Page(pageIndex = 1, pageSize = 500))
        mApi.getGoodsList(request).enqueue(object : ServerCallback<List<GoodsV2>>(this) {
            override fun success(call: Call<BaseBean<List<GoodsV2>>>, response: Response<BaseBean<List<GoodsV2>>>) {
                // The body is asserted non-null, so an empty HTTP body throws here.
                val list = response.body()!!.data
                list.forEach {
                    // Each item's type is set before the list reaches the adapter, to match the
                    // layout manager chosen in initView.
                    it.localGoodsV2Type = if (mClassifyType == "2") HomeCourseListAdapter.TYPE_COURSE_BOOK else HomeCourseListAdapter.TYPE_COURSE_SINGLE_COLUMN
                }
                mGoodsList.clear()
                mGoodsList.addAll(list)
                rv.adapter?.notifyDataSetChanged()
                // The empty-state view shows only when the server returns no goods.
                noData.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun fail(call: Call<BaseBean<List<GoodsV2>>>, t: Throwable) {
                showToast(t.message ?: "数据加载失败...")
                // On failure the previous items stay in the list, and the empty-state view is made
                // visible anyway.
                noData.visibility = View.VISIBLE
            }

            override fun completion() {
                // Closes the loading dialog opened at the start of getGoodsList.
                onDialogEnd()
            }
        })
    }

    companion object {
        /**
         * These keys are shared with every caller that opens this screen. Their values must match
         * the types read in initParams: an Int id, and Strings for the name and the type.
         */
        const val KEY_SPECIAL_ID = "special.id"
        const val KEY_SPECIAL_NAME = "special.name"
        const val KEY_CLASSIFY_TYPE = "classify.type"
    }
}
