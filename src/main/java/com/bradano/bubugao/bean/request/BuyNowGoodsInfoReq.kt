/*
 * One buy-now goods line: goods id and integer amount.
 */
package com.bradano.bubugao.bean.request

data class BuyNowGoodsInfoReq(val goodsId: String, val amt: Int)
