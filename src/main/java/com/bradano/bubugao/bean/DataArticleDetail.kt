/*
 * Article detail with author, counters and collect state, plus a discussion list and a GuessUlike
 * block. Both discussInfo and guessUlike are non-null.
 */
package com.bradano.bubugao.bean

data class DataArticleDetail(
        val seq: Int,
        val title: String?,
        val content: String,
        val author: String?,
        val authorImgUrl: String,
        val dt: String?,
        val praise: Int,
        val readed: String?,
        val repliedAll: Int,
        val myCollect: String,
        val discussInfo: List<DiscussInfo>,
        val guessUlike: GuessUlike
)
