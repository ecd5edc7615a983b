/*
 * Shows each home category as its name plus its icon loaded as a circle. It shares the
 * item_home_icon_menu layout and view ids with the special topic adapter, and it passes a null
 * list on to BaseQuickAdapter unchanged.
 */
package com.bradano.bubugao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.HomeClassify
import com.bradano.bubugao.utils.GlideUtils

// 首页分类列表
class HomeClassifyListAdapter(data: List<HomeClassify>?) :
    BaseQuickAdapter<HomeClassify, BaseViewHolder>(R.layout.item_home_icon_menu, data) {
    override fun convert(helper: BaseViewHolder, item: HomeClassify) {
        helper.setText(R.id.tvName, item.classifyName)
        GlideUtils.loadAsCircle(mContext, item.icon, helper.getView(R.id.ivIcon))
    }
}
