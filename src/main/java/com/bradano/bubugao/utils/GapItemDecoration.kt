/*
 * Adds spacing around grid items in a RecyclerView by setting each item's offsets from its column
 * position, with sizes converted from dp to pixels. Instances are made only through Builder, which
 * collects dp values and copies them into a new decoration in create. The span given there must
 * equal the GridLayoutManager's span count, because each item's spanIndex is compared against it.
 */
package com.bradano.bubugao.utils

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View

class GapItemDecoration private constructor(private val context: Context) :
    RecyclerView.ItemDecoration() {
    private var interval: Int = 0
    private var bottom: Int = 0
    private var top: Int = 0
    private var span = 2


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // This cast requires a GridLayoutManager. Layout params from any other layout manager make
        // it throw ClassCastException.
        val spanIndex = (view!!.layoutParams as GridLayoutManager.LayoutParams).spanIndex

        val interval = dp2px(this.interval, context)
        val top = dp2px(this.top, context)
        val bottom = dp2px(this.bottom, context)


        // Outer edges get the full interval and inner edges get half. With span 3 and interval
        // 20px, column 0 gets left 20 and right 10, column 1 gets 10 and 10, and column 2 gets 10
        // and 20, so each gap between columns totals 20. With span 1, every item lands in this
        // branch. An odd pixel interval loses one pixel to integer division.
        if (spanIndex == span - 1) {
            outRect!!.left = interval / 2
            outRect.right = interval
        } else if (spanIndex > 0 && spanIndex < span - 1) {
            outRect!!.right = interval / 2
            outRect.left = outRect.right
        } else {
            outRect!!.left = interval
            outRect.right = interval / 2
        }
        // Every item gets the same top and bottom, so the gap between rows is top plus bottom.
        outRect.top = top
        outRect.bottom = bottom
    }

    private fun dp2px(size: Int, context: Context): Int {
        val resources = context.resources
        // The dp value is scaled by display density and truncated. For example, 5dp at density
        // 2.75 gives 13.75, which becomes 13px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.toFloat(), resources.displayMetrics).toInt()
    }


    /**
     * All values are in dp. Span defaults to 2 and the others default to 0.
     */
    class Builder(private val context: Context) {
        private var interval: Int = 0
        private var bottom: Int = 0
        private var top: Int = 0
        private var span = 2


        fun interval(value: Int): Builder {
            this.interval = value
            return this
        }

        fun top(value: Int): Builder {
            this.top = value
            return this
        }

        fun bottom(value: Int): Builder {
            this.bottom = value
            return this
        }

        fun span(value: Int): Builder {
            this.span = value
            return this
        }

        fun create(): GapItemDecoration {
            val gapItemDecoration = GapItemDecoration(context)
            gapItemDecoration.interval = interval
            gapItemDecoration.bottom = bottom
            gapItemDecoration.top = top
            gapItemDecoration.span = span
            return gapItemDecoration

        }
    }
}
