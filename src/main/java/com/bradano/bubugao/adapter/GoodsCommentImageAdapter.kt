package com.bradano.bubugao.adapter

/**
 * 商品评价的图片，与文章评论的图片同一个适配器
 */
typealias GoodsCommentImageAdapter = ArticleImageAdapter
