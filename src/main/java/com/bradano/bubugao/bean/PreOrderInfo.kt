package com.bradano.bubugao.bean

// 立即购买（新接口）返回的下单前订单信息，与 immediateBuy 返回的相同
typealias PreOrderInfo = DataImmadiateBuy
