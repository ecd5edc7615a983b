package com.bradano.bubugao.bean

// 发现文章
data class Row(
        val seq: Int,
        val title: String?,
        val author: String?,
        val authorImgUrl: String?,
        val imgUrl: String?,
        val dt: String?,
        val readed: String?
)
