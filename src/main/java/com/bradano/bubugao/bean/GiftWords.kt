/*
 * A single gift message, held as content text.
 */
package com.bradano.bubugao.bean

data class GiftWords(val content: String)
