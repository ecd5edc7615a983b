/*
 * Splits data into pages of columnSpan × rowSpan items and shows each page as a grid RecyclerView
 * inside a ViewPager. The page count is computed once, at construction, from data.size. For each
 * page, instantiateItem builds a fresh RecyclerView and gives it the subclass's decorations and an
 * adapter over that page's slice. The same view is returned as the page key and later removed in
 * destroyItem.
 */
package com.bradano.bubugao.base.pager

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bradano.bubugao.adapter.BaseRvAdapter
import java.util.ArrayList

abstract class GridLayoutPgAdapter<T>(protected val context: Context, protected val data: MutableList<T>, private val columnSpan: Int, private val rowSpan: Int) : PagerAdapter() {

    private val rvContainers: MutableList<RecyclerView>
    private val containerSize: Int
    private val count: Int

    init {
        this.rvContainers = ArrayList()
        this.containerSize = columnSpan * rowSpan
        // This needs containerSize, so it must run after the line above; a zero span makes the
        // division throw ArithmeticException.
        this.count = measureParentSize(data.size)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so an equality check is enough.
        return view == obj
    }

    override fun getCount(): Int {
        return count
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val rv = createContainer()
        // With a 3×2 grid and 14 items there are 3 pages, so page 1 covers 6..12 and page 2 covers
        // 12..14.
        val start = position * containerSize
        // The last page takes whatever items remain
        val end = if (position != count - 1) (position + 1) * containerSize else data.size
        // subList is a view backed by data, not a copy.
        rv.adapter = getRecyclerAdapter(data.subList(start, end))
        container.addView(rv)
        return rv
    }

    private fun createContainer(): RecyclerView {
        val view = RecyclerView(context)
        view.layoutManager = GridLayoutManager(context, columnSpan)
        view.isNestedScrollingEnabled = false
        addItemDecoration(view)
        return view
    }

    // Number of pages needed, rounded up
    private fun measureParentSize(dataSize: Int): Int {
        // With 14 items and 6 per page this gives 2 + 1 = 3.
        return dataSize / containerSize + if (dataSize % containerSize > 0) 1 else 0
    }

    private fun addItemDecoration(view: RecyclerView) {
        for (itemDecoration in getItemDecoration()) {
            view.addItemDecoration(itemDecoration)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    abstract fun getItemDecoration(): List<RecyclerView.ItemDecoration>

    abstract fun getRecyclerAdapter(data: MutableList<T>): BaseRvAdapter<T>
}
