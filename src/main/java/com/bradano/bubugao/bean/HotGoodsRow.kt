/*
 * Hot goods row: goods id, name and image URL.
 */
package com.bradano.bubugao.bean

data class HotGoodsRow(val goodsId: String, val goodsName: String, val imgUrl: String)
