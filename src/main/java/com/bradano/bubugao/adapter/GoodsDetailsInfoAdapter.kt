/*
 * Shows name and content pairs for a goods detail, where the content is the items of ary joined
 * end to end.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Detail

class GoodsDetailsInfoAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Detail>)
    : BaseRvAdapter<Detail>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: Detail, position: Int) {
        holder.setText(R.id.tv_name, data.name)
        var content = ""
        // Items are appended with no separator, so ["a", "b"] becomes "ab".
        for (item in data.ary) {
            content += item
        }
        // A joined result of exactly "null" is shown as blank text.
        holder.setText(
            R.id.tv_content, if (content == "null") "" else content
        )
    }
}
