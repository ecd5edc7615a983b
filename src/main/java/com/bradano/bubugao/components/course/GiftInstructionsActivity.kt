/*
 * Shows the gift instructions page with a grid of suggested goods below it. initParams creates the
 * Retrofit service, and initViewParams starts getGuessLikeData. A successful response is handed to
 * initAdapter, which builds the two-column grid. A failed request shows the error message and
 * closes the screen, and completion ends the progress dialog.
 */
package com.bradano.bubugao.components.course

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.CategoryListAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataGoods
import com.bradano.bubugao.bean.RowGoods
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.DividerGridItemDecoration
import com.bradano.bubugao.utils.ToastUtil
import retrofit2.Call
import retrofit2.Response

/**
 * 赠送说明
 */

class GiftInstructionsActivity : ToolbarActivity() {

    private lateinit var mService: RetrofitService

    /**
     * Stays null until initAdapter runs with fetched data.
     */
    private var mGuessULikeAdapter: CategoryListAdapter? = null

    override fun initParams(savedInstanceState: Bundle?) {
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        getGuessLikeData()
    }

    private fun getGuessLikeData() {
        onDialogStart()
        // The !! makes a missing user id throw before the request is sent and before the dialog
        // can be dismissed by a callback.
        val afMemberId = AppApplication.getUserId()!!
        mService.getULikeList(afMemberId, "4").enqueue(object : ServerCallback<DataGoods>(this@GiftInstructionsActivity) {
            override fun success(call: Call<BaseBean<DataGoods>>, response: Response<BaseBean<DataGoods>>) {
                val dataGoodsList = response.body()!!.data
                val dataList = dataGoodsList.rows
                // Only the rows of the returned DataGoods are shown; they are cast to MutableList
                // to match the adapter's parameter.
                initAdapter(dataList as MutableList<RowGoods>)
            }

            override fun fail(call: Call<BaseBean<DataGoods>>, t: Throwable) {
                ToastUtil.showToast(this@GiftInstructionsActivity, t.message)
                this@GiftInstructionsActivity.finish()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun initAdapter(list: MutableList<RowGoods>) {
        // Builds the adapter from the fetched rows and attaches it to a two-column grid with grid
        // dividers.
        mGuessULikeAdapter = CategoryListAdapter(this, R.layout.item_category_content_list, list)
        val rvListGuess = findViewById<RecyclerView>(R.id.rvListGuess)
        rvListGuess.layoutManager = GridLayoutManager(this, 2)
        rvListGuess.addItemDecoration(DividerGridItemDecoration(this))
        rvListGuess.adapter = mGuessULikeAdapter
        // With nested scrolling off, the grid does not run its own nested scroll with a scrolling
        // parent.
        rvListGuess.isNestedScrollingEnabled = false
        rvListGuess.isFocusableInTouchMode = false
        rvListGuess.requestFocus()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gift_instructions
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return getString(R.string.str_gift_instructions)
    }
}
