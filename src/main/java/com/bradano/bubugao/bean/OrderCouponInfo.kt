/*
 * Order coupon reference holding a nullable seq.
 */
package com.bradano.bubugao.bean

data class OrderCouponInfo(val seq: String?)
