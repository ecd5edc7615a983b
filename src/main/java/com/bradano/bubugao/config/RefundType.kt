/*
 * code matches the refundType values that applyRefund documents: 1 and 2.
 */
package com.bradano.bubugao.config

/**
 * 退款类型
 */
enum class RefundType(val code: Int, val value: String) {
    REFUND_ALL(1, "退货退款"),
    REFUND_MONEY(2, "仅退款")
}
