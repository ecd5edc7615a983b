/*
 * Favourite request naming the goods type and goods id.
 */
package com.bradano.bubugao.bean.request

data class AddFavReq(val goodsType: String, val goodsId: String)
