/*
 * Lists purchase records. Each row has the goods name, the paid amount after a full-width yen
 * sign, the creation time and a cover loaded from imgUrl. The setText calls can chain because
 * BaseViewHolder returns itself.
 */
package com.bradano.bubugao.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.MonitorBoughtRecord
import com.bradano.bubugao.utils.GlideUtils

/**
 * 监管记录：购买记录
 */
class MonitorBoughtRecordAdapter(data: List<MonitorBoughtRecord>) :
    BaseQuickAdapter<MonitorBoughtRecord, BaseViewHolder>(R.layout.item_monitor_bought_record, data) {

    override fun convert(helper: BaseViewHolder, item: MonitorBoughtRecord) {
        helper.setText(R.id.tvGoodsName, item.goodsName)
            .setText(R.id.tvPayAmount, "￥${item.payAmount}")
            .setText(R.id.tvTime, item.createTime)
        GlideUtils.loadImageView(mContext, item.imgUrl, helper.getView<ImageView>(R.id.ivCover))
    }
}
