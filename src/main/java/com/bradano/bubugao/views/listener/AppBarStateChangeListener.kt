/*
 * Turns AppBarLayout offset updates into a collapse fraction, reported on every call. It also
 * reports state changes, once per transition. currentState starts as IDLE, so the first offset
 * that is fully expanded or fully collapsed is reported.
 */
package com.bradano.bubugao.views.listener

import android.support.design.widget.AppBarLayout

/**
 * AppBarLayout 的展开、折叠状态和折叠进度（0 为完全展开，1 为完全折叠）
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        EXPANDED, COLLAPSED, IDLE
    }

    private var currentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val range = appBarLayout.totalScrollRange
        // The offset is negative while collapsing, so -150 out of a 300 range gives 0.5. A zero
        // range reports 0 instead of dividing by zero.
        onProgress(if (range == 0) 0.0 else -verticalOffset.toDouble() / range)
        val state = when {
            verticalOffset == 0 -> State.EXPANDED
            -verticalOffset >= range -> State.COLLAPSED
            else -> State.IDLE
        }
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)

    abstract fun onProgress(percent: Double)
}
