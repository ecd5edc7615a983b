/*
 * Lets the user reorder classifies that arrive as a Parcelable list under intent.classify. Each
 * move-up tap swaps a row with the one above it. Done returns the same list under the same key
 * with RESULT_SORTED. The adapter shares mClassifyList, so swaps show up on the next rebind. The
 * Done button is inflated into the toolbar's right ViewStub in onToolbarCreated, which runs only
 * after the toolbar is found.
 */
package com.bradano.bubugao.components.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewStub
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.HomeClassify
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_classify_sort.*
import java.util.Collections

/**
 * 首页分类排序：点“上移”调整顺序，点“完成”带回排好的分类（推荐固定在第一位）
 */
class ClassifySortActivity : ToolbarActivity() {

    /**
     * One list instance is shared by the adapter, the swap handler and the Done result.
     */
    private lateinit var mClassifyList: ArrayList<HomeClassify>

    override fun getLayoutId(): Int = R.layout.activity_classify_sort

    override fun getToolBarId(): Int = R.id.toolBar

    override fun getToolBarTitle(): String = "分类排序"

    override fun initParams(savedInstanceState: Bundle?) {
        mClassifyList = intent.getParcelableArrayListExtra("intent.classify")
    }

    override fun initView(savedInstanceState: Bundle?) {
        rvClassify.layoutManager = LinearLayoutManager(this)
        val adapter = object : BaseQuickAdapter<HomeClassify, BaseViewHolder>(R.layout.item_classify_sort, mClassifyList) {
            override fun convert(helper: BaseViewHolder, item: HomeClassify) {
                // Move-up is hidden at positions 0 and 1, so nothing is ever swapped into or out
                // of position 0. For example, tapping the button at position 2 swaps rows 2 and 1.
                helper.setText(R.id.tvClassifyName, item.classifyName)
                    .setVisible(R.id.tvMoveUp, helper.layoutPosition > 1)
                    .addOnClickListener(R.id.tvMoveUp)
            }
        }
        // position is the tapped row and is at least 2 because the button shows only there, so
        // position - 1 never drops below 1.
        adapter.setOnItemChildClickListener { _, _, position ->
            Collections.swap(mClassifyList, position, position - 1)
            // A full refresh rebinds every row, which recomputes move-up visibility for the new
            // order.
            adapter.notifyDataSetChanged()
        }
        rvClassify.adapter = adapter
    }

    override fun initViewParams() {
    }

    override fun onToolbarCreated() {
        super.onToolbarCreated()
        // A ViewStub can be inflated only once, and this hook runs once per onPostCreate.
        val rightView = getToolBar().findViewById<ViewStub>(R.id.right_view)
        rightView.layoutResource = R.layout.layout_toolbar_right_text
        val tvDone = rightView.inflate() as TextView
        tvDone.text = "完成"
        tvDone.setOnClickListener {
            // Returns the same reordered list under the key it was read from.
            setResult(RESULT_SORTED, Intent().putParcelableArrayListExtra("intent.classify", mClassifyList))
            finish()
        }
    }

    companion object {
        /**
         * Custom result code sent with the sorted list instead of RESULT_OK.
         */
        const val RESULT_SORTED = 4097
    }
}
