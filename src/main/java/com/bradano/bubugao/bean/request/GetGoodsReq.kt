/*
 * Goods query request with a nullable keyword.
 */
package com.bradano.bubugao.bean.request

data class GetGoodsReq(val keyword: String?)
