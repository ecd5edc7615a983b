/*
 * Collected goods entry with two optional prices. isSelect is var so selection can be toggled in
 * place.
 */
package com.bradano.bubugao.bean

data class GoodsCollection(
        val goodsId: String,
        val goodsName: String,
        val imgUrl: String,
        val activeStatus: String,
        val price1: String?,
        val price2: String?,
        var isSelect: Boolean
)
