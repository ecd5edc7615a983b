/*
 * Play history row with numeric bookingId and goodsId. isSelect is var so selection can be toggled
 * in place.
 */
package com.bradano.bubugao.bean

data class RowMyPlayHistory(
        val playId: String?,
        val bookingId: Long,
        val courseId: String?,
        val goodsId: Long,
        val name: String?,
        val imgUrl: String?,
        val url: String?,
        var isSelect: Boolean
)
