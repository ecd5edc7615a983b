package com.bradano.bubugao.bean.request

// cardListType：0 可用，1 已使用，2 已过期；studyCard 为卡密
data class LearnCardReq(val cardListType: String? = null, val memId: String? = null, val studyCard: String? = null)
