/*
 * Home classify request. classifyId defaults to null.
 */
package com.bradano.bubugao.bean.request

data class HomeClassifyReq(val classifyId: String? = null)
