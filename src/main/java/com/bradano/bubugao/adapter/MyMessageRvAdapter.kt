/*
 * Binds each RowMessage to a swipeable message row showing title, brief, time, an unread marker
 * and a selection tick. The tick is visible only while the item's show flag is set. Tapping the
 * tick flips that item's select flag, tells the listener whether every item is now selected, and
 * redraws the whole list. setAllSelect and setShowChoose change the flag on every item and redraw.
 * Delete and row taps go to the optional listener with the bound position and seq, and are dropped
 * while no listener is set.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.RowMessage
import com.bradano.bubugao.views.slidingLayout.SwipeMenuLayout

class MyMessageRvAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<RowMessage>) : BaseRvAdapter<RowMessage>(context, layoutId, mDatas) {

    var listener:OnClickDeleteItemListener? = null

    override fun convert(holder: ViewHolder, data: RowMessage, position: Int) {
        holder.setText(R.id.tv_message_title, data.msgTitle)
        holder.setText(R.id.tv_message_brief, data.msgContent)
        holder.setText(R.id.tv_message_time, data.msgDate)
        val ivChoose: ImageView = holder.getView(R.id.iv_choose) as ImageView
        ivChoose.visibility = if (data.show) View.VISIBLE else View.GONE
        val viewRead = holder.getView(R.id.view_read)
        // The unread marker is hidden only when readFlag equals "Y" exactly; any other value shows
        // it.
        viewRead.visibility = if (data.readFlag == "Y") View.GONE else View.VISIBLE
        if (data.select) {
            ivChoose.setImageResource(R.mipmap.ic_course_tick_selected)
        } else {
            ivChoose.setImageResource(R.mipmap.ic_course_tick)
        }

        val swipeLayout:SwipeMenuLayout = holder.getView(R.id.swipwMenuLayout) as SwipeMenuLayout
        val btnDel = holder.getView(R.id.btnDelete)
        // The swipe menu closes after the delete is reported, and it also closes when no listener
        // is set.
        btnDel.setOnClickListener {
            listener?.let {
                listener!!.onDelete(position, data.seq)
            }
            swipeLayout.smoothClose()
        }
        ivChoose.setOnClickListener{
            // The flag is stored on the data object itself, so it survives recycling;
            // notifyDataSetChanged rebinds every row so the tick icons match the new state.
            data.select = !data.select
            if(isAllChoose()){
                listener?.let { it.selectAllState(true) }
            }else{
                listener?.selectAllState(false)
            }
            notifyDataSetChanged()
        }

        holder.getView(R.id.item_container).setOnClickListener {
            listener?.let {
                listener!!.onClickItem(position, data.seq, data.msgTitle,data.msgDate,data.msgContent)
            }
        }

    }

    /**
     * Stops and returns false at the first unselected item, so [true, false] gives false on the
     * second item. An empty list never enters the loop, so ret stays false and the listener hears
     * selectAllState(false).
     */
    private fun isAllChoose():Boolean{
        var ret = false
        for(item in dataList){
            ret = if(item.select) {
                true
            }else{
                return false
            }
        }
        return ret
    }


    fun setAllSelect(value:Boolean){
        dataList.forEach {
            it.select = value
        }
        notifyDataSetChanged()
    }

    /**
     * Only toggles tick visibility; the select flags are kept, so hiding and reshowing the ticks
     * restores the earlier choices.
     */
    fun setShowChoose(value:Boolean){
        dataList.forEach {
            it.show = value
        }
        notifyDataSetChanged()
    }


    interface OnClickDeleteItemListener {
        fun onDelete(position:Int, msgId:String)
        fun onClickItem(position:Int, seqId:String,title:String,time:String,content:String)
        fun selectAllState(isSelectAll:Boolean)
    }



}
