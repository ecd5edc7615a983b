/*
 * Specializes StarBar with a listener that receives the index of the touched star (0 to 4) as a
 * float. It also adds a setter that fills all five stars.
 */
package com.bradano.bubugao.views.ratingbar

import android.content.Context
import android.util.AttributeSet
import com.bradano.bubugao.views.StarBar

/**
 * 可点选的评分条，初始为满分；回调选中星星的序号（从 0 开始）
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : StarBar(context, attrs) {

    interface OnRatingChangeListener {
        fun onRatingChange(ratingCount: Float)
    }

    private var onRatingChangeListener: OnRatingChangeListener? = null

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        onRatingChangeListener = listener
    }

    fun setInitCount() {
        starMark = 5f
    }

    override fun onStarTouched(index: Int) {
        // Passes the index rather than the resulting mark, so touching the third star reports 2
        // while the bar shows 3.
        onRatingChangeListener?.onRatingChange(index.toFloat())
    }
}
