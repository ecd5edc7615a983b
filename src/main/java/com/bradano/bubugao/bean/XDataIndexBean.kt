/*
 * Entry with activeStatus, an optional RowGoods list and an Ad whose subDict holds optional Advert
 * items.
 */
package com.bradano.bubugao.bean

// 首页菜单
data class XDataIndexBean(
        val id: Int,
        val name: String,
        val imgUrl: String,
        val activeStatus: String,
        val goodsList: List<RowGoods>?,
        val ad: Ad
) {

    data class Ad(val subDict: List<Advert>?)
}
