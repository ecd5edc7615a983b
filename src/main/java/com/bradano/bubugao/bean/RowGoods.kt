/*
 * Goods row: nullable id and name, required flag and image, and optional price2 and purchaseTtl.
 */
package com.bradano.bubugao.bean

data class RowGoods(
        val goodsId: String?,
        val goodsName: String?,
        val goodsFlag: String,
        val imgUrl: String,
        val price2: String?,
        val purchaseTtl: String?
)
