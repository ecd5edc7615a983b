/*
 * Goods detail request holding only the goods id.
 */
package com.bradano.bubugao.bean.request

data class GoodsDetailReq(val goodsId: String)
