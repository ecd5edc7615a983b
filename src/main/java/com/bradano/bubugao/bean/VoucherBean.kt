package com.bradano.bubugao.bean

// 校验兑换码：data.result 为 "true" 时有效，data.amount 为抵扣金额
data class VoucherBean(val data: Map<String, String>?)
