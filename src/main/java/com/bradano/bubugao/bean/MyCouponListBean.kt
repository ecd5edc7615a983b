/*
 * Coupon list response wrapping a list of CouponInfo.
 */
package com.bradano.bubugao.bean

data class MyCouponListBean(val couponInfo: List<CouponInfo>)
