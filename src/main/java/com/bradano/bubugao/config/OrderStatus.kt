/*
 * Codes run from 0 to 6 in declaration order, so ordinal equals code, e.g. FINISHED is 5.
 */
package com.bradano.bubugao.config

/**
 * 订单状态：code 为请求订单列表时的状态码，value 为显示文字（与订单的 bookingStatus 相同）
 * 订单列表只显示前五个
 */
enum class OrderStatus(val code: Int, val value: String) {
    ALL(0, "全部"),
    WAIT_TO_PAY(1, "待付款"),
    WAIT_TO_DELIVERY(2, "待发货"),
    WAIT_TO_RECEIVE(3, "待收货"),
    WAIT_TO_COMMENT(4, "待评价"),
    FINISHED(5, "已完成"),
    CANCELED(6, "已取消")
}
