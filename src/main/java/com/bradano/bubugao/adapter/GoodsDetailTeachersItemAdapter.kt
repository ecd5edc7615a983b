/*
 * Binds each teacher's name and intro, then loads the avatar through GlideUtils in circle mode,
 * using the mContext that BaseQuickAdapter provides.
 */
package com.bradano.bubugao.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Teacher
import com.bradano.bubugao.utils.GlideUtils

/**
 * 教师团队
 */
class GoodsDetailTeachersItemAdapter(data: MutableList<Teacher>) :
    BaseQuickAdapter<Teacher, BaseViewHolder>(R.layout.item_goods_detail_teacher, data) {
    override fun convert(helper: BaseViewHolder, item: Teacher) {
        helper.setText(R.id.tvTeacherName, item.name)
            .setText(R.id.tvTeacherIntro, item.intro)
        GlideUtils.loadImageView(mContext, item.avatar, helper.getView<ImageView>(R.id.civAvatar), isCircle = true)
    }
}
