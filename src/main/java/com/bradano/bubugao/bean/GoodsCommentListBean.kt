/*
 * Goods comment page: a nullable total and the list of comment rows.
 */
package com.bradano.bubugao.bean

data class GoodsCommentListBean(val total: String?, val rows: List<RowGoodsComment>)
