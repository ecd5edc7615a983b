package com.bradano.bubugao.bean

/**
 * 提交订单：inv 开头的为发票信息
 */
data class OrderMessage(
        val batchNo: String,
        val remark: String,
        val voucherNum: String,
        val grandTtl: String,
        val logisSeq: String,
        val packSeq: String,
        val cname: String,
        val cmobile: String,
        val province: String,
        val city: String,
        val district: String,
        val daddr: String,
        val coupons: MutableList<OrderCouponInfo>,
        val invFlag: String,
        val invSeq: String,
        val invTitleType: String,
        val invCusName: String,
        val invRegNo: String,
        val invAddress: String,
        val invPhone: String,
        val invBank: String,
        val invAccount: String,
        val invContent: String
)
