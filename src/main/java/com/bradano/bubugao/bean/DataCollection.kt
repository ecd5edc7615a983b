/*
 * Collection data with nullable goods and article lists, either possibly absent.
 */
package com.bradano.bubugao.bean

data class DataCollection(
        val goodsList: List<GoodsCollection>?,
        val articleList: List<ArticleCollection>?
)
