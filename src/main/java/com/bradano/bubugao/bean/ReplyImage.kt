/*
 * Image attached to a reply, holding its URL.
 */
package com.bradano.bubugao.bean

data class ReplyImage(val imgUrl: String)
