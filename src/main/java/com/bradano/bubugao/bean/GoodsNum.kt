package com.bradano.bubugao.bean

// price 位置上传购物车 seq（直接购买时为 "0"）
data class GoodsNum(val price: String, val goodsId: String, val goodsNum: String)
