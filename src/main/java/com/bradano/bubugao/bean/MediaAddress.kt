package com.bradano.bubugao.bean

// 播放地址：resolvingPower 为清晰度名称
data class MediaAddress(val masterAddress: String, val resolvingPower: String)
