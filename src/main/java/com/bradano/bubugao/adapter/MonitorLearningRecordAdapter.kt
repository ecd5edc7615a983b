/*
 * Lists learning records as four text fields: goods name, material name, durationHistory and
 * update time. Each is set exactly as received, with no formatting.
 */
package com.bradano.bubugao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.MonitorLearningRecord

/**
 * 监管记录：学习记录
 */
class MonitorLearningRecordAdapter(data: List<MonitorLearningRecord>) :
    BaseQuickAdapter<MonitorLearningRecord, BaseViewHolder>(R.layout.item_monitor_learning_record, data) {

    override fun convert(helper: BaseViewHolder, item: MonitorLearningRecord) {
        helper.setText(R.id.tvGoodsName, item.goodsName)
            .setText(R.id.tvMaterialName, item.materialName)
            .setText(R.id.tvDuration, item.durationHistory)
            .setText(R.id.tvTime, item.updateTime)
    }
}
