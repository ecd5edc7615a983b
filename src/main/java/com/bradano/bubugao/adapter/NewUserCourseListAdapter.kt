/*
 * Binds NewUserCourse rows. Every row gets its cover image, name and preface. The type string
 * "N1", "N2" or "N3" then decides whether a checkbox shows and which of the three formatted prices
 * appear. Selection is only read here from isSelected and isFullSelected, never changed.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.graphics.Paint
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.NewUserCourse

class NewUserCourseListAdapter(context: Context, @LayoutRes resource: Int, datas: MutableList<NewUserCourse>) : BaseRvAdapter<NewUserCourse>(context, resource, datas) {

    override fun convert(holder: ViewHolder, data: NewUserCourse, position: Int) {
        holder.setImageRes(context, data.imgUrl, R.id.ivCourseCover)
        holder.setText(R.id.tvCourseName, data.goodsName)
        // A null preface writes an empty string, so a reused row does not keep text from an
        // earlier course.
        if (data.preface != null) {
            holder.setText(R.id.tvPreface, data.preface)
        } else {
            holder.setText(R.id.tvPreface, "")
        }
        // The row view carries its type as a tag, so anything that receives the clicked view can
        // read the type without looking up the data.
        holder.itemView.tag = data.type
        holder.itemView.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener?.onItemClick(it, position)
            }
        }
        when (data.type) {
            "N1" -> {
                holder.getView<View>(R.id.cbChooseCourse).visibility = View.VISIBLE
                // The checkbox is not clickable, so a tap goes to the row's click listener, and
                // its checked state only changes when the row is bound again from isSelected.
                holder.getView<View>(R.id.cbChooseCourse).isClickable = false
                holder.setText(R.id.tvCoursePrice, data.price3Fmt())
                holder.getView<View>(R.id.tvOriginalPrice).visibility = View.VISIBLE
                holder.setText(R.id.tvOriginalPrice, data.price1Fmt())
                (holder.getView<View>(R.id.tvOriginalPrice) as TextView).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                (holder.getView<View>(R.id.cbChooseCourse) as CheckBox).setChecked(data.isSelected == true)
                // A null flag counts as false. An unselected course is dimmed to 0.3 once
                // isFullSelected is true. A selected course stays at 1.0 even when isFullSelected
                // is true.
                if (data.isSelected != true && data.isFullSelected == true) {
                    holder.getView<View>(R.id.cbChooseCourse).alpha = 0.3f
                } else {
                    holder.getView<View>(R.id.cbChooseCourse).alpha = 1.0f
                }

            }
            "N2" -> {
                // N2 shows the same two prices as N1, with price1 struck through, but has no
                // checkbox.
                holder.getView<View>(R.id.cbChooseCourse).visibility = View.INVISIBLE
                holder.setText(R.id.tvCoursePrice, data.price3Fmt())
                holder.getView<View>(R.id.tvOriginalPrice).visibility = View.VISIBLE
                holder.setText(R.id.tvOriginalPrice, data.price1Fmt())
                (holder.getView<View>(R.id.tvOriginalPrice) as TextView).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            "N3" -> {
                // N3 shows only price2 and hides the original price. Any other type sets nothing
                // beyond the common fields.
                holder.getView<View>(R.id.cbChooseCourse).visibility = View.INVISIBLE
                holder.setText(R.id.tvCoursePrice, data.price2Fmt())
                holder.getView<View>(R.id.tvOriginalPrice).visibility = View.INVISIBLE
            }
            else -> {
            }
        }
    }

}
