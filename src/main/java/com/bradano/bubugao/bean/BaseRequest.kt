/*
 * Generic request body carrying business data plus optional paging.
 */
package com.bradano.bubugao.bean

/**
 * 请求体：data 为业务数据（map、requestData、extend 是它的别名），page 为分页
 */
class BaseRequest<out T>(
        extend: T? = null,
        data: T? = null,
        val page: Page? = null,
        val current: Int? = null,
        map: T? = null,
        requestData: T? = null
) {
    /**
     * Precedence is data, then map, then requestData, then extend. The result is null only when
     * all four are null.
     */
    val data = data ?: map ?: requestData ?: extend
}
