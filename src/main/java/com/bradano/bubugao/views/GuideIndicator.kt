/*
 * Draws one dot per guide page in a row and follows a ViewPager so that the dot for the current
 * page is drawn fully opaque. setViewPager must be called first. It stores the page count and the
 * current item, and it hooks page selection to trigger a redraw. It then requests a new layout so
 * that onMeasure sizes the row from the count.
 */
package com.bradano.bubugao.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * 引导页的圆点指示器：当前页的圆点为白色
 */
class GuideIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 4 * resources.displayMetrics.density
    private val gap = 3 * radius
    private var count = 0
    private var current = 0

    fun setViewPager(viewPager: ViewPager, count: Int) {
        this.count = count
        current = viewPager.currentItem
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                current = position
                invalidate()
            }
        })
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is the dots plus the gaps between them. For example, with density 2 the radius
        // is 8 px and the gap is 24 px, so 3 dots give 3*16 + 2*24 = 96 px. A count of 0 gives 0.
        val width = if (count == 0) 0 else (count * 2 * radius + (count - 1) * gap).toInt()
        setMeasuredDimension(resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize((2 * radius).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until count) {
            // Dots other than the current one are white at about half alpha.
            paint.color = if (i == current) 0xFFFFFFFF.toInt() else 0x80FFFFFF.toInt()
            canvas.drawCircle(paddingLeft + radius + i * (2 * radius + gap), paddingTop + radius, radius, paint)
        }
    }
}
