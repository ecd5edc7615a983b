/*
 * Purchase record: goods name, image, paid amount and time, all nullable.
 */
package com.bradano.bubugao.bean

data class MonitorBoughtRecord(val goodsName: String?, val imgUrl: String?, val payAmount: String?, val createTime: String?)
