/*
 * Reserves space below each list item except the last and paints a filled bar of size px inside
 * that space. getItemOffsets and onDraw both use isLast, so the reserved space and the drawn bar
 * stay in agreement.
 */
package com.bradano.bubugao.views.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 列表项之间的分割线（px）：左右缩进 start、end，线上下留白 top、bottom；
 * end 为 -1 时与 start 相同，bottom 为 -1 时与 top 相同。最后一项下面不画线
 */
class MarginDividerDecoration(color: Int, private val size: Int, private val start: Int, end: Int, private val top: Int, bottom: Int) : RecyclerView.ItemDecoration() {

    private val end = if (end == -1) start else end
    private val bottom = if (bottom == -1) top else bottom
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!isLast(view, parent, state)) outRect.set(0, 0, 0, top + size + bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent, state)) continue
            // The bar starts top px below the child's bottom margin. For example, a child bottom
            // of 200, a margin of 0 and top = 10 give a bar from 210 to 210 + size.
            val lineTop = (child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + top).toFloat()
            // The bar spans the list's inner width, inset by start on the left and end on the
            // right.
            c.drawRect((parent.paddingLeft + start).toFloat(), lineTop, (parent.width - parent.paddingRight - end).toFloat(), lineTop + size, paint)
        }
    }

    private fun isLast(view: View, parent: RecyclerView, state: RecyclerView.State) =
        parent.getChildAdapterPosition(view) == state.itemCount - 1
}
