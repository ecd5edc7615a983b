/*
 * One pick of a gift: user name, optional image and pick time.
 */
package com.bradano.bubugao.bean

data class GiftPicks(val pickUserName: String, val pickImgUrl: String?, val pickTime: String)
