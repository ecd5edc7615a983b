/*
 * Feedback request: user, mobile, type, content and optional file URLs.
 */
package com.bradano.bubugao.bean.request

data class FeedbackReq(val userId: String, val mobile: String, val type: String, val content: String, val fileUrls: String?)
