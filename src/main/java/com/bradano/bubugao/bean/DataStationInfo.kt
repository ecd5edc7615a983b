/*
 * Site settings response.
 */
package com.bradano.bubugao.bean

/**
 * 站点信息：a0010101 客服电话，a0010102 公众号二维码，其余为协议等 html
 */
data class DataStationInfo(
        val a0010101: Item,
        val a0010102: Item,
        val aboutUs: Item,
        val lincense: Item,
        val serviceContract: Item,
        val userContract: Item
) {

    /**
     * Every setting is an Item, and its actual text sits in cvalue.
     */
    data class Item(val cvalue: String)
}
