/*
 * Binds each gift-course row with its cover, name, total count and remaining count, and opens
 * GiftDetailActivity for that gift on tap.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.RowMyGiftCourse
import com.bradano.bubugao.components.course.GiftDetailActivity

class GiftCourseListAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<RowMyGiftCourse>)
    : BaseRvAdapter<RowMyGiftCourse>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: RowMyGiftCourse, position: Int) {
        holder.setImageRes(context, data.imgUrl, R.id.iv_item_my_gift_cover)
        holder.setText(R.id.tv_item_my_gift_courseName, data.goodsName)
        holder.setText(R.id.tv_item_my_gift_giftNum, "共 ${data.giftNum} 份")
        // residueNum is a string parsed to Int here, so non-numeric text throws at bind time; "3"
        // shows "剩 3 份", while "0" or a negative value takes the else branch.
        if (data.residueNum.toInt() > 0) {
            holder.setText(R.id.tvGiftLeft1, "剩 ")
            holder.setText(R.id.tvGiftLeft2, data.residueNum)
            holder.setText(R.id.tvGiftLeft3, " 份")
        } else {
            // The three text views that normally show the count are reused to spell out the
            // gift-all-claimed message.
            holder.setText(R.id.tvGiftLeft1, "已")
            holder.setText(R.id.tvGiftLeft2, "领")
            holder.setText(R.id.tvGiftLeft3, "完")
            (holder.getView(R.id.tvGiftLeft2) as TextView).setTextColor(Color.parseColor("#999999"))
        }

        // The listener is replaced on every bind and captures this row's data, so a recycled view
        // opens the gift it currently shows.
        holder.getView(R.id.item_container).setOnClickListener {
            val intent = Intent(context, GiftDetailActivity::class.java)
            // The gift's id is passed to the detail screen under the key "gift.prime.id".
            intent.putExtra("gift.prime.id", data.giftPrimeId)
            context.startActivity(intent)
        }
    }
}
