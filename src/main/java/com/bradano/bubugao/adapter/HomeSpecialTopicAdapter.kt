/*
 * Shows each special topic as its name plus its icon loaded as a circle, reusing the
 * item_home_icon_menu layout and view ids of the category adapter. A null list goes to
 * BaseQuickAdapter as it is.
 */
package com.bradano.bubugao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.HomeSpecialTopic
import com.bradano.bubugao.utils.GlideUtils

// 首页主题专区
class HomeSpecialTopicAdapter(data: List<HomeSpecialTopic>?) :
    BaseQuickAdapter<HomeSpecialTopic, BaseViewHolder>(R.layout.item_home_icon_menu, data) {
    override fun convert(helper: BaseViewHolder, item: HomeSpecialTopic) {
        helper.setText(R.id.tvName, item.specialName)
        GlideUtils.loadAsCircle(mContext, item.icon, helper.getView(R.id.ivIcon))
    }
}
