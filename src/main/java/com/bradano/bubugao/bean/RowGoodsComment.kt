/*
 * Goods comment row with author, avatar, content, date, score and image list.
 */
package com.bradano.bubugao.bean

data class RowGoodsComment(
        val author: String,
        val authorImgUrl: String,
        val content: String,
        val dt: String,
        val score: String,
        val imgInfo: List<ImgInfo>
)
