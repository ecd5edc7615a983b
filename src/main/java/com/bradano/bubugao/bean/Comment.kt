/*
 * Comment with an optional reply. expand is mutable so the expanded state changes without copying.
 */
package com.bradano.bubugao.bean

data class Comment(
        val commentId: String,
        val content: String,
        var expand: Boolean,
        val fromAvatar: String?,
        val fromName: String,
        val insertTime: Long,
        val replyContent: String?,
        val commentExpandOne: String?
)
