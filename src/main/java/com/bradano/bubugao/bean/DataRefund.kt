/*
 * Refund entry: number, apply time, status, type and its order lines.
 */
package com.bradano.bubugao.bean

data class DataRefund(
        val refundNo: String?,
        val applyTime: String,
        val refundStatus: String,
        val refundType: String,
        val orderInfo: List<OrderInfo>
)
