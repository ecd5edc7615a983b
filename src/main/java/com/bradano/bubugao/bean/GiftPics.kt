/*
 * Gift picture identified by giftPicId, with its URL.
 */
package com.bradano.bubugao.bean

data class GiftPics(val giftPicId: String, val picUrl: String)
