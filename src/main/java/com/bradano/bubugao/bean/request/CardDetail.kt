package com.bradano.bubugao.bean.request

// 优惠券查询/领取；couponClass 与 userType 都是会员属性
data class CardDetail(
        val couponId: String? = null,
        val channel: String? = null,
        val goodsId: String? = null,
        val couponClass: String? = null,
        val cardType: String? = null,
        val userType: String? = null
)
