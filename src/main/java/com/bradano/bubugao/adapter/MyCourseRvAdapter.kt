/*
 * Lists play history or offline cache items for SelectRvAdapter. It names cb_course as the
 * checkbox view and keeps each row's selected state in the item's own isSelect field, so the state
 * travels with the data list, not the recycled view. onConvert fills in the name and cover.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.RowMyPlayHistory

/**
 * 观看记录 / 离线缓存
 */
class MyCourseRvAdapter(mContext: Context, @LayoutRes layoutId: Int, courseList: MutableList<RowMyPlayHistory>)
    : SelectRvAdapter<RowMyPlayHistory>(mContext, layoutId, courseList) {

    override fun getCheckViewId(): Int {
        return R.id.cb_course
    }

    override fun isSelect(position: Int): Boolean {
        return dataList[position].isSelect
    }

    override fun setSelect(position: Int, select: Boolean) {
        dataList[position].isSelect = select
    }

    override fun onConvert(holder: ViewHolder, data: RowMyPlayHistory, position: Int) {
        holder.setText(R.id.tv_course_name, data.name)
        holder.setImageRes(context, data.imgUrl, R.id.iv_course_cover)
    }
}
