package com.bradano.bubugao.bean

// 会员属性：U001 新用户
data class MemProperty(val code: String)
