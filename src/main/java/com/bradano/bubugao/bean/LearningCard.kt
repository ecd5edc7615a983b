package com.bradano.bubugao.bean

// 学习卡：type 为 "1" 时是课程卡，goodsIds 为可学的商品
data class LearningCard(
        val cardKey: String,
        val amount: String,
        val type: String,
        val state: String,
        val beginTime: String?,
        val deadTime: String?,
        val goodsIds: String?
)
