/*
 * Handles the server's reply to a delete-message request from MyMessageActivity. On success it
 * updates the activity's message list, shows the empty layout or the edit button depending on the
 * list size, and redraws the adapter. Each callback ends by calling the activity's onDialogEnd.
 */
package com.bradano.bubugao.components.mine.message

import android.content.Context
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.utils.ToastUtil
import retrofit2.Call
import retrofit2.Response

class MyMessageActivityDeleteMessageClosure(private val activity: MyMessageActivity, private val position: Int, context:Context) :ServerCallback<Any?>(context) {

    override fun success(call: Call<BaseBean<Any?>>, response: Response<BaseBean<Any?>>) {
        ToastUtil.showToast(activity,"删除成功")
        // In slide-delete mode only the row at position is removed locally; otherwise the whole
        // list is reloaded through refresh().
        if(activity.isSlideDelete){

            activity.messageList.removeAt(position)

        }else{
            activity.refresh()
        }

        // An empty list shows the no-content layout and hides tvEdit. tvEdit is force-unwrapped,
        // so it must already be set.
        if(activity.messageList.size == 0){
            activity.findViewById<View>(R.id.layout_no_layout).visibility = View.VISIBLE
            activity.tvEdit!!.visibility = View.GONE
        }else{
            activity.findViewById<View>(R.id.layout_no_layout).visibility = View.GONE
            activity.tvEdit!!.visibility = View.VISIBLE
        }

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
