/*
 * Paging parameters with fallbacks.
 */
package com.bradano.bubugao.bean

/**
 * 分页：pageNo 页码（pageIndex、pageNum 是它的别名），pageSize 每页条数（rows 是它的别名），sort 排序字段，order asc/desc
 */
class Page(
        pageNo: Int? = null,
        pageSize: Int? = null,
        val sort: String? = null,
        val order: String? = null,
        pageIndex: Int? = null,
        pageNum: Int? = null,
        rows: Int? = null
) {
    /**
     * Falls back to page 1. For example, Page(pageNum = 3) gives pageNo 3, and Page() gives 1.
     */
    val pageNo = pageNo ?: pageIndex ?: pageNum ?: 1
    /**
     * Falls back to 10 when neither pageSize nor rows is given.
     */
    val pageSize = pageSize ?: rows ?: 10
}
