/*
 * Buy-now request: type, an optional cart seq and the goods lines.
 */
package com.bradano.bubugao.bean.request

data class BuyNowReq(val type: Int, val cartSeq: String?, val goodsInfo: MutableList<BuyNowGoodsInfoReq>)
