/*
 * Shows one image per advertisement, loading each item's filepath into ivActivity through
 * GlideUtils.loadAdImage, while BaseQuickAdapter handles the view holders.
 */
package com.bradano.bubugao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Advertisement
import com.bradano.bubugao.utils.GlideUtils

// 首页活动专区
class HomeActivityAreaAdapter(data: List<Advertisement>) :
    BaseQuickAdapter<Advertisement, BaseViewHolder>(R.layout.item_home_activity_area, data) {
    override fun convert(helper: BaseViewHolder, item: Advertisement) {
        GlideUtils.loadAdImage(mContext, item.filepath, helper.getView(R.id.ivActivity))
    }
}
