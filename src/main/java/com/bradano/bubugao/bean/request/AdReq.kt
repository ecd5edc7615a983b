package com.bradano.bubugao.bean.request

// channelCode 为广告位，多个以逗号分隔
data class AdReq(
        val startTime: String,
        val endTime: String,
        val channelCode: String,
        val adtype: String? = null,
        val channel: String
)
