/*
 * Retries the load when the empty-state view is tapped, by running the fragment's first-visible
 * loading again.
 */
package com.bradano.bubugao.components.home

import android.view.View

/**
 * 无数据时点击重新加载
 */
class NoDataRefreshClickListener(private val fragment: HomeClassifyFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.onFragmentFirstVisible()
    }
}
