/*
 * Gives every grid item the same fixed left, top, right and bottom offsets in px. Adjacent items
 * are therefore spaced by the sum of their facing sides.
 */
package com.bradano.bubugao.views.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 网格列表每一项四周的间距（px）
 */
class GridSpaceDecoration(private val left: Int, private val top: Int, private val right: Int, private val bottom: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
    }
}
