/*
 * Order detail data. It holds status and statusCode, an optional contact name and mobile,
 * receiveJson as AreaInfo, couponAmt, insteadAmt and other amounts, and the payment serial. It
 * also holds the inv* invoice fields and the order lines, and nullable fields may be missing from
 * the payload.
 */
package com.bradano.bubugao.bean

data class DataOrderDetails(
        val bookingStatus: String,
        val statusCode: String,
        val cname: String?,
        val cmobile: String?,
        val receiveJson: AreaInfo,
        val couponAmt: String,
        val insteadAmt: String,
        val grandTtl: String?,
        val paymentSn: String?,
        val postFee: String?,
        val tradeDate: String?,
        val invFlag: Int,
        val invSeq: Int,
        val invTitleType: Int,
        val invContent: String?,
        val invRegNo: String,
        val orderInfo: List<OrderInfo>
)
