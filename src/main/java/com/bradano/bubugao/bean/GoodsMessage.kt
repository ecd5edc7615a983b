package com.bradano.bubugao.bean

// 下单的商品：activityType 0 直接购买，1 购物车结算，2 赠送
data class GoodsMessage(val activityType: String, val source: String, val goods: MutableList<GoodsNum>)
