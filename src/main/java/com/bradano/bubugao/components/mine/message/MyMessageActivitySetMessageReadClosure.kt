/*
 * Handles the server's reply to a mark-as-read request from MyMessageActivity. On success it sets
 * readFlag to "Y" and clears select on the affected messages. It then retargets the activity's
 * shared busEvent to "update_mine_info", posts it, and redraws the list.
 */
package com.bradano.bubugao.components.mine.message

import android.content.Context
import android.view.View
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.eventbus.EventBusManager
import retrofit2.Call
import retrofit2.Response

class MyMessageActivitySetMessageReadClosure(private val activity: MyMessageActivity, private val seq:String, private val position: Int, context: Context) :ServerCallback<Any?>(context) {
    override fun success(call: Call<BaseBean<Any?>>, response: Response<BaseBean<Any?>>) {

        // A comma-separated seq means all selected messages were marked as read
        if(seq.contains(",")){
            // Every selected row is updated whatever ids seq lists. For example, with rows 0 and 2
            // selected only those two change, and then edit mode is closed.
            for(i in 0 until activity.messageList.size){
                if (activity.messageList[i].select) {
                    activity.messageList[i].readFlag = "Y"
                    activity.messageList[i].select = false
                }
            }
            activity.openEditState(View.GONE,false)
        }else{
            // The single-message case relies on position still indexing the same message in
            // messageList.
            activity.messageList[position].readFlag = "Y"
            activity.messageList[position].select = false
        }

        activity.busEvent.mTarget = "update_mine_info"
        EventBusManager.getInstance().post(activity.busEvent)
        activity.myMessageRvAdapter.notifyDataSetChanged()
        activity.onDialogEnd()
    }

    override fun fail(call: Call<BaseBean<Any?>>, t: Throwable) {
        ToastUtil.showToast(activity,t.message)
        activity.onDialogEnd()
    }

    override fun completion() {
        activity.onDialogEnd()
    }

}
