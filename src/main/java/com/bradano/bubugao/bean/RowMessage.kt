/*
 * Message row. readFlag, select and show are vars, so a list can update them on the same instance.
 */
package com.bradano.bubugao.bean

// 消息：readFlag 为 "Y" 时已读；select 编辑时是否选中，show 是否展开
data class RowMessage(
        val seq: String,
        val msgTitle: String,
        val msgContent: String,
        val msgDate: String,
        var readFlag: String,
        var select: Boolean,
        var show: Boolean
) {

    val isSelect
        get() = select
}
