/*
 * Comment request. Every field defaults to null, so each call sets only the fields its operation
 * needs.
 */
package com.bradano.bubugao.bean.request

data class CommentsReq(
        val goodsId: String? = null,
        val state: String? = null,
        val fromId: String? = null,
        val comment: String? = null,
        val commentId: String? = null,
        val reportReasons: String? = null
)
