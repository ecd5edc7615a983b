/*
 * Item decoration for grid RecyclerViews. Under the theme's listDivider, it reserves space below
 * each item and to its right, except for items in the last column. It draws the divider below and
 * to the right of every visible child. Both steps use size, the divider's intrinsic height with a
 * floor of 1 pixel.
 */
package com.bradano.bubugao.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 网格列表的分割线：每一项右边和下边画系统的 listDivider
 */
class DividerGridItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Reads listDivider from the context's theme and recycles the TypedArray; if the theme has
     * none, the value is null and no offsets or drawing happen.
     */
    private val divider: Drawable? = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
        val drawable = getDrawable(0)
        recycle()
        drawable
    }
    private val size = Math.max(1, divider?.intrinsicHeight ?: 0)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        // With 3 spans, positions 2, 5 and 8 end a row and get no right offset; without a
        // GridLayoutManager spanCount is 1, so no item gets one.
        val right = if ((position + 1) % spanCount == 0) 0 else size
        outRect.set(0, 0, right, size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val bottom = child.bottom + params.bottomMargin
            // The horizontal line runs size pixels past the child's right edge to fill the corner
            // below the vertical line.
            divider.setBounds(child.left - params.leftMargin, bottom, child.right + params.rightMargin + size, bottom + size)
            divider.draw(c)
            val right = child.right + params.rightMargin
            divider.setBounds(right, child.top - params.topMargin, right + size, bottom)
            divider.draw(c)
        }
    }
}
