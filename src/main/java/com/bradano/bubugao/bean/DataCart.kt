/*
 * Cart entry with goods id, name, image, amt and actPrice strings. select is the only mutable
 * field.
 */
package com.bradano.bubugao.bean

data class DataCart(
        val seq: String,
        val goodsId: String,
        val goodsName: String?,
        val imgUrl: String?,
        val amt: String,
        val actPrice: String,
        val activeStatus: String,
        var select: Boolean
)
