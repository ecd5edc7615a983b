/*
 * Fills a learning card row with its amount, key, usable scope and validity range. It then greys
 * the shader of the use-flag SuperTextView when the card is used or past its deadline, and
 * forwards row taps to the inherited listener.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.graphics.Color
import android.support.annotation.LayoutRes

import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.LearningCard
import com.bradano.bubugao.utils.TimeUtils

class LearningCardAdapter(context: Context, @LayoutRes resource: Int, datas: MutableList<LearningCard>) :
    BaseRvAdapter<LearningCard>(context, resource, datas) {
    override fun convert(holder: ViewHolder, data: LearningCard, position: Int) {
        holder.setText(R.id.tvCardValue, data.amount)
        holder.setText(R.id.tvKey, data.cardKey)
        // Only types "1" and "2" set a scope text; any other value leaves tvScope as it was.
        when (data.type) {
            "1" -> {
                holder.setText(R.id.tvScope, "全场通用（不含图书）")
            }
            "2" -> {
                holder.setText(R.id.tvScope, "部分可用")
            }
        }
        holder.setText(R.id.tvValidTime, "${TimeUtils.getFormatTimeYMD(data.beginTime)} - ${TimeUtils.getFormatTimeYMD(data.deadTime)}")
        //是否使用
        val superTexView = holder.getView(R.id.stvUseFlag) as SuperTextView
        // State "1" takes the used branch; every other state goes through the expiry check.
        if (data.state != "1") {
            //判断是否过期
            val todayDate = TimeUtils.getTodayDate()
            val deadTime = TimeUtils.getFormatTimeYMD(data.deadTime)
            // This compares two strings lexicographically, so it follows date order only when both
            // come back in the same fixed-width format. A card whose deadline is today is not
            // expired, since equal strings fail the test.
            if (todayDate > deadTime) {
                superTexView.setShaderStartColor(Color.parseColor("#cccccc"))
                superTexView.setShaderEndColor(Color.parseColor("#cccccc"))
            } else {
                superTexView.setShaderEnable(false)
            }
        } else {
            //已经使用
            superTexView.setShaderStartColor(Color.parseColor("#cccccc"))
            superTexView.setShaderEndColor(Color.parseColor("#cccccc"))
        }

        //点击事件
        holder.itemView.setOnClickListener { view ->
            onItemClickListener?.onItemClick(view, position)
        }
    }
}
