/*
 * Binds each MyScoreList entry to a row showing its source label, the points prefixed with "+",
 * and the insert date.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.MyScoreList

class MyScoreRvAdapter(context: Context, @LayoutRes resource: Int, datas: MutableList<MyScoreList>) : BaseRvAdapter<MyScoreList>(context, resource, datas) {

    override fun convert(holder: ViewHolder, data: MyScoreList, position: Int) {
        // sourceType "1" is labeled as check-in (打卡); every other value is labeled as distribution
        // (分销).
        if(data.sourceType=="1"){
            holder.setText(R.id.tv_score_info,"打卡")
        }else{
            holder.setText(R.id.tv_score_info,"分销")
        }
        holder.setText(R.id.tv_score,"+"+data.integralTotal)
        holder.setText(R.id.tv_date,data.insertDate)
    }
}
