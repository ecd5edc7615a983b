/*
 * Runs when the cancel-order dialog is confirmed. It asks the server to cancel the detail screen's
 * order. On success it posts an order-list update event, returns the item's position as the result
 * and closes the detail screen. It works entirely through OrderDetailActivity's service,
 * bookingNo, busEvent and position.
 */
package com.bradano.bubugao.components.mine.order

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.config.OrderStatus
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.utils.ToastUtil
import retrofit2.Call
import retrofit2.Response

/**
 * 订单详情：确认取消订单，成功后回到订单列表并移除该订单
 */
internal class CancelOrderClickListener(val activity: OrderDetailActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The loading dialog belongs to the detail screen and is closed in completion.
        activity.onDialogStart()
        activity.service.cancelOrder(activity.bookingNo).enqueue(object : ServerCallback<Any?>(activity) {

            override fun success(call: Call<BaseBean<Any?>>, response: Response<BaseBean<Any?>>) {
                ToastUtil.showToast(activity, "取消成功")
                // The activity's own busEvent object is changed here and reused for the post,
                // rather than a new event being built.
                activity.busEvent.mTarget = "update_order_list"
                // The message carries the ordinal of OrderStatus.ALL, so whoever handles
                // update_order_list receives that int.
                activity.busEvent.mMsg = OrderStatus.ALL.ordinal
                EventBusManager.getInstance().post(activity.busEvent)
                // The caller gets the original item position under item_position, which lets it
                // remove that row from its list.
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("item_position", activity.position))
                activity.finish()
            }

            override fun fail(call: Call<BaseBean<Any?>>, t: Throwable) {
                ToastUtil.showToast(activity, t.message)
            }

            override fun completion() {
                activity.onDialogEnd()
            }
        })
    }
}
