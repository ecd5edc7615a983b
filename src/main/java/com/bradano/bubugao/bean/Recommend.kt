/*
 * Recommended entry with id, image URL and name.
 */
package com.bradano.bubugao.bean

data class Recommend(val id: String, val imgUrl: String, val name: String)
