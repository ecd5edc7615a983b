/*
 * Maps a HomeClassify to its id rendered as a String.
 */
package com.bradano.bubugao.components.home

import com.bradano.bubugao.bean.HomeClassify

internal object Home2FragmentOnActivityResultClosure : (HomeClassify) -> String {
    override fun invoke(item: HomeClassify): String = item.id.toString()
}
