/*
 * Learning record: goods, material, duration and update time, all nullable.
 */
package com.bradano.bubugao.bean

data class MonitorLearningRecord(val goodsName: String?, val materialName: String?, val durationHistory: String?, val updateTime: String?)
