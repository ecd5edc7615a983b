/*
 * Displays each goods label as a single text tab showing its labelName, leaving inflation and
 * holder reuse to BaseRvAdapter.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.LabelGoodsDetails

/**
 * 活动标签适配器
 */
class ActivitysSignAdapter
@JvmOverloads constructor(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<LabelGoodsDetails>) :
        BaseRvAdapter<LabelGoodsDetails>(context, layoutId, mDatas) {

    // Only the label name is bound, and position is not used.
    override fun convert(holder: BaseRvAdapter.ViewHolder, data: LabelGoodsDetails, position: Int) {
        holder.setText(R.id.tv_tab, data.labelName)
    }
}
