/*
 * Collected article entry whose mutable isSelect can be toggled in place.
 */
package com.bradano.bubugao.bean

data class ArticleCollection(
        val seq: Int,
        val title: String,
        val authorImgUrl: String,
        var isSelect: Boolean
)
