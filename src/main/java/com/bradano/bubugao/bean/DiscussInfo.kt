/*
 * Discussion entry with author, avatar, content, date, score, attached images and replies. Every
 * field is non-null.
 */
package com.bradano.bubugao.bean

data class DiscussInfo(
        val disid: String,
        val author: String,
        val authorImgUrl: String,
        val content: String,
        val dt: String,
        val score: String,
        val imgInfo: List<ReplyImage>,
        val replyInfo: List<ReplyBean>
)
