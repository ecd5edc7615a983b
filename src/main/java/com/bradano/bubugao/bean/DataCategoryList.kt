/*
 * Category page data: normal and recommended lists plus hot goods rows.
 */
package com.bradano.bubugao.bean

data class DataCategoryList(
        val normal: List<Normal>,
        val recommend: List<Recommend>,
        val hotGoods: HotGoods
) {
    data class HotGoods(val rows: List<HotGoodsRow>)
}
