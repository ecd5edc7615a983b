package com.bradano.bubugao.bean

// 猜你喜欢的商品
data class RowArticleDetail(
        val goodsId: String,
        val goodsName: String?,
        val goodsFlag: String,
        val imgUrl: String?,
        val price1: String,
        val price2: String?
)
