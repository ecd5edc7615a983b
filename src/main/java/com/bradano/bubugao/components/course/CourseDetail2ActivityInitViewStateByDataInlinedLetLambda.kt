/*
 * Wraps a deferred action that loads the ContentTree at indexOfFirst in items into
 * CourseDetail2Activity's player. It passes that item's material URL list, true, and its file name
 * without extension.
 */
package com.bradano.bubugao.components.course

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.ContentTree
import com.bradano.bubugao.bean.GoodsDetail
import com.bradano.bubugao.utils.StringUtils
import com.bradano.bubugao.views.LewenPlayer

class CourseDetail2ActivityInitViewStateByDataInlinedLetLambda(
    private val items: List<Any>,
    private val indexOfFirst: Int,
    private val activity: CourseDetail2Activity,
    private val goodsDetail: GoodsDetail
): () -> Unit {
    override fun invoke() {
        val player = activity.findViewById<LewenPlayer>(R.id.player)
        // items[indexOfFirst] must be in range and a ContentTree, or the index or cast throws. A
        // null name result becomes an empty title.
        player.setUp(
            (items[indexOfFirst] as ContentTree).materialInfo?.urlList, true,
            StringUtils.getNameWithoutEx((items[indexOfFirst] as ContentTree).materialInfo?.name) ?: ""
        )
    }
}
