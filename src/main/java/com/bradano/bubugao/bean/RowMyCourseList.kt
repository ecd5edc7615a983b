/*
 * Course row with nullable booking, course and goods ids, name and image.
 */
package com.bradano.bubugao.bean

data class RowMyCourseList(
        val bookingId: String?,
        val courseId: String?,
        val goodsId: String?,
        val goodsName: String?,
        val imgUrl: String?
)
