/*
 * Entry with an integer id, a name and an image URL.
 */
package com.bradano.bubugao.bean

data class TopTen(val id: Int, val name: String, val imgUrl: String)
