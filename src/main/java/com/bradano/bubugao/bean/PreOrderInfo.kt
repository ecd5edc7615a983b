package com.bradano.bubugao.bean

data class PreOrderInfo(val batchNo: String?, val grandTtl: String?)
