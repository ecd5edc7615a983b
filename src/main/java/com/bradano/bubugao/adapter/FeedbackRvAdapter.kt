/*
 * Fills each feedback row from a DataFeedback.Row: the question text, the reply text, and a line
 * built from the feedback_text resource.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.DataFeedback

class FeedbackRvAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<DataFeedback.Row>
) : BaseRvAdapter<DataFeedback.Row>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: DataFeedback.Row, position: Int) {
        holder.setText(R.id.tv_question, data.msgContent)
        holder.setText(R.id.tv_answer, data.feedback)
        // String.format fills the resource's placeholders in order, sender first and then date, so
        // the resource's specifiers must match these two arguments.
        holder.setText(
            R.id.tv_time,
            String.format(
                context.resources.getString(R.string.feedback_text),
                data.msgSender,
                data.msgDate
            )
        )
    }
}
