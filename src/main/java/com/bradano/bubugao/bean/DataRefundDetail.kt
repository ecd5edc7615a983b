/*
 * Refund detail with booking number, status, amount, apply time, reason, remark, receiver contact,
 * address, customer contact and the order lines. address is the only non-null field among the
 * contact fields.
 */
package com.bradano.bubugao.bean

data class DataRefundDetail(
        val bookingNo: String?,
        val refundStatus: String,
        val refundAmt: String?,
        val applyTime: String?,
        val reason: String?,
        val remark: String?,
        val receiver: String?,
        val mobile: String?,
        val address: String,
        val postcode: String?,
        val cusName: String?,
        val cusMobile: String?,
        val orderInfo: List<OrderInfo>
)
