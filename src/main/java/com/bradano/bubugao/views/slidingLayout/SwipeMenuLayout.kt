/*
 * Swipe-to-reveal row: the first child is laid out at full width, and the other children sit to
 * its right, outside the view's bounds. Horizontal drags move scrollX between 0 and the total menu
 * width, and on release an animator snaps it fully open or fully closed. downX and lastX carry one
 * gesture from interception into onTouchEvent.
 */
package com.bradano.bubugao.views.slidingLayout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * 侧滑菜单：第一个子 View 是内容，其余是内容右边的菜单，左滑露出菜单
 */
class SwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var menuWidth = 0
    private var downX = 0f
    private var lastX = 0f
    private var animator: ValueAnimator? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no children, default measuring applies and menuWidth keeps its earlier value.
        if (childCount == 0) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val content = getChildAt(0)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        val height = content.measuredHeight
        menuWidth = 0
        for (i in 1 until childCount) {
            val menu = getChildAt(i)
            // Each menu takes its natural width and exactly the content's height.
            menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            menuWidth += menu.measuredWidth
        }
        // Width comes only from the content, so the menus stay off-screen. For example, content of
        // 1080 px with menus of 200 and 160 px gives menuWidth 360 and a width of 1080 plus
        // padding.
        setMeasuredDimension(resolveSize(content.measuredWidth + paddingLeft + paddingRight, widthMeasureSpec), height + paddingTop + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(left, paddingTop, left + child.measuredWidth, paddingTop + child.measuredHeight)
            left += child.measuredWidth
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                animator?.cancel()
                downX = ev.x
                lastX = ev.x
            }
            // Only horizontal distance is checked; past the slop, the layout takes the gesture and
            // stops the parent from intercepting it.
            MotionEvent.ACTION_MOVE -> if (Math.abs(ev.x - downX) > touchSlop) {
                parent.requestDisallowInterceptTouchEvent(true)
                return true
            }
            // Visible content spans x from 0 to width - scrollX. For example, with width 1080 and
            // scrollX 360, a release left of 720 closes the menu and consumes the tap.
            MotionEvent.ACTION_UP -> if (scrollX > 0 && ev.x < width - scrollX) {
                // 菜单打开时点内容区域先关闭菜单
                smoothClose()
                return true
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                // Moving the finger left raises scrollX, and the result is kept within
                // 0..menuWidth.
                scrollTo(Math.max(0, Math.min(menuWidth, (scrollX + lastX - ev.x).toInt())), 0)
                lastX = ev.x
            }
            // Past half snaps open: with menuWidth 360, scrollX 200 opens and scrollX 150 closes.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> smoothScrollTo(if (scrollX > menuWidth / 2) menuWidth else 0)
        }
        // Returning true keeps the rest of the gesture coming here.
        return true
    }

    fun smoothClose() {
        smoothScrollTo(0)
    }

    private fun smoothScrollTo(x: Int) {
        // Any running animation is cancelled, so two animations never change scrollX at once.
        animator?.cancel()
        animator = ValueAnimator.ofInt(scrollX, x).apply {
            // A 200 ms animation runs from the current offset.
            duration = 200
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }
}
