/*
 * Shows each question with its answer hidden. A tap on the row toggles the answer between visible
 * and gone.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.DataQuestion

/**
 * 帮助中心的常见问题：点击问题展开或收起解答
 */
class HelpCenterQuestionRvAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<DataQuestion.Row>) : BaseRvAdapter<DataQuestion.Row>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: DataQuestion.Row, position: Int) {
        holder.setText(R.id.tv_question, data.title)
        holder.setText(R.id.tv_answer, data.content)
        val tvAnswer = holder.getView(R.id.tv_answer)
        // Reset on every bind so a recycled row never starts expanded. The listener below also
        // replaces the base class's item click listener.
        tvAnswer.visibility = View.GONE
        holder.itemView.setOnClickListener {
            tvAnswer.visibility = if (tvAnswer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }
}
