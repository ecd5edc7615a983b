/*
 * Codes run from 1 to 3 in stage order, not from 0 like ordinal.
 */
package com.bradano.bubugao.config

/**
 * 退款状态
 */
enum class RefundStatus(val code: Int, val value: String) {
    WAIT_TO_CHECK(1, "待审核"),
    CHECK_SUCCESS(2, "审核通过"),
    REFUND_SUCCESS(3, "退款成功")
}
