/*
 * Delivery data with nullable status and logiNo, plus a non-null ImgUrl list.
 */
package com.bradano.bubugao.bean

data class DataDelivery(
        val status: String?,
        val logiNo: String?,
        val imgUrl: List<ImgUrl>
)
