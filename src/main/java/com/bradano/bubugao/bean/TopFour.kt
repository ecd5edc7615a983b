/*
 * Entry with an integer id and an image URL.
 */
package com.bradano.bubugao.bean

data class TopFour(val id: Int, val imgUrl: String)
