/*
 * Shows search results with a banner loaded at ratio 2, the course name, its preface as intro text
 * and the discounted price after a full-width yen sign.
 */
package com.bradano.bubugao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GoodsV2
import com.bradano.bubugao.utils.GlideUtils

// 课程搜索结果
class SearchCourseListAdapter(data: MutableList<GoodsV2>) :
    BaseQuickAdapter<GoodsV2, BaseViewHolder>(R.layout.item_search_course_list, data) {
    override fun convert(helper: BaseViewHolder, item: GoodsV2) {
        GlideUtils.loadAdImage(mContext, item.bannerUrl, helper.getView(R.id.ivCourseCover), ratio = 2f)
        helper.setText(R.id.tvCourseTitle, item.goodsName)
            .setText(R.id.tvCourseIntro, item.preface)
            .setText(R.id.tvCurrentPrice, "￥${item.discountedPrice}")
    }
}
