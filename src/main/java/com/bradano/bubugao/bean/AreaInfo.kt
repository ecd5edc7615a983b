package com.bradano.bubugao.bean

// 省市区：pv 省，ct 市，dt 区，da 详细地址
data class AreaInfo(val pv: String?, val ct: String?, val dt: String?, val da: String?)
