/*
 * Order summary with booking number, status, amounts, payment serial, trade date and its order
 * lines.
 */
package com.bradano.bubugao.bean

data class DataOrder(
        val bookingNo: String,
        val bookingStatus: String,
        val bookingAmount: String?,
        val grandTtl: String,
        val paymentSn: String?,
        val tradeDate: String,
        val orderInfo: ArrayList<OrderInfo>
)
