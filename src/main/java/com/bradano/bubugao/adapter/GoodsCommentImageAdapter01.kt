package com.bradano.bubugao.adapter

/**
 * 商品详情里第一条评价的图片，与文章评论的图片同一个适配器
 */
typealias GoodsCommentImageAdapter01 = ArticleImageAdapter
