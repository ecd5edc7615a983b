/*
 * Reply with nullable author, content and date strings.
 */
package com.bradano.bubugao.bean

data class ReplyBean(val author: String?, val content: String?, val dt: String?)
