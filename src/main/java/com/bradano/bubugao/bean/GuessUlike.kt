package com.bradano.bubugao.bean

// 猜你喜欢
data class GuessUlike(val rows: List<RowArticleDetail>)
