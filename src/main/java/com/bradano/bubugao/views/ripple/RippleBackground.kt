/*
 * Stacks four full-size child views, each drawing a centred circle, and animates them in one
 * AnimatorSet. Each circle grows to three times its size while fading out, in an endless loop.
 * Each ripple starts a quarter of the period after the one before it, so circles leave the centre
 * in a steady stream. startRippleAnimation and stopRippleAnimation show or hide the ripples as
 * they start or cancel the set. The running flag makes repeated calls do nothing.
 */
package com.bradano.bubugao.views.ripple

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/**
 * 水波纹背景：几个圆从中心依次放大并淡出
 */
class RippleBackground @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x661FD781 }
    private val ripples = mutableListOf<View>()
    private val animatorSet = AnimatorSet()
    private var isRippleAnimationRunning = false

    init {
        val animators = mutableListOf<Animator>()
        for (i in 0 until RIPPLE_COUNT) {
            val ripple = object : View(context) {
                override fun onDraw(canvas: Canvas) {
                    val radius = Math.min(width, height) / 2f
                    // The radius is divided by SCALE so that, at full scale, the circle just
                    // reaches the view's shorter edge. A 300 px wide view draws a 50 px circle
                    // that grows to 150 px.
                    canvas.drawCircle(width / 2f, height / 2f, radius / SCALE, paint)
                }
            }
            // Hidden until started, so the unscaled circles are not shown at rest.
            ripple.visibility = View.INVISIBLE
            addView(ripple, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            ripples.add(ripple)
            // Gives delays of 0, 750, 1500 and 2250 ms for the four ripples.
            val delay = i * DURATION / RIPPLE_COUNT
            for (property in arrayOf("scaleX", "scaleY")) {
                animators.add(ObjectAnimator.ofFloat(ripple, property, 1f, SCALE).apply { repeat(delay) })
            }
            animators.add(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f).apply { repeat(delay) })
        }
        animatorSet.playTogether(animators)
    }

    private fun ObjectAnimator.repeat(delay: Long) {
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        // The start delay applies only before the first cycle. After that, each ripple restarts
        // every DURATION ms and keeps its offset.
        startDelay = delay
        duration = DURATION
    }

    fun startRippleAnimation() {
        if (isRippleAnimationRunning) return
        ripples.forEach { it.visibility = View.VISIBLE }
        animatorSet.start()
        isRippleAnimationRunning = true
    }

    fun stopRippleAnimation() {
        if (!isRippleAnimationRunning) return
        animatorSet.cancel()
        ripples.forEach { it.visibility = View.INVISIBLE }
        isRippleAnimationRunning = false
    }

    companion object {
        private const val RIPPLE_COUNT = 4
        private const val DURATION = 3000L
        private const val SCALE = 3f
    }
}
