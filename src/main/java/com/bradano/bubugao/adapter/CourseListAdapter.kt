/*
 * Shows the cover and name of each purchased or expired course. Tapping the item container opens
 * CourseDetailsActivity with the booking id, course id, goods id and cover URL as extras, under
 * the keys bookingId, courseId, goods_id and imgUrl.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.RowMyCourseList
import com.bradano.bubugao.components.course.CourseDetailsActivity

/**
 * 我的课程（已购买/已过期）
 */
class CourseListAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<RowMyCourseList>)
    : BaseRvAdapter<RowMyCourseList>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: RowMyCourseList, position: Int) {
        holder.setImageRes(context, data.imgUrl, R.id.iv_course_cover)
        holder.setText(R.id.tv_course_name, data.goodsName)

        // The listener sits on item_container, not itemView, so the base class's item click
        // listener stays in place.
        holder.getView(R.id.item_container).setOnClickListener {
            val intent = Intent(context, CourseDetailsActivity::class.java)
            intent.putExtra("bookingId", data.bookingId)
            intent.putExtra("courseId", data.courseId)
            intent.putExtra("goods_id", data.goodsId)
            intent.putExtra("imgUrl", data.imgUrl)
            context.startActivity(intent)
        }
    }
}
