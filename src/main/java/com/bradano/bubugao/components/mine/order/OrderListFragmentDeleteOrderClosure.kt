/*
 * Deletes one order after a dialog click, taking the same steps as the cancel handler. It shows
 * the progress dialog and sends a delete request with the booking number at the stored position.
 * On success it removes that row and refreshes the user info; on failure it toasts the error
 * message.
 */
package com.bradano.bubugao.components.mine.order

import android.content.DialogInterface
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.utils.ToastUtil
import retrofit2.Call
import retrofit2.Response

internal class OrderListFragmentDeleteOrderClosure(val fragment: OrderListFragment, val position: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.onDialogStart()
        fragment.service.deleteOrder(fragment.orderList[position].bookingNo).enqueue(object : ServerCallback<Any?>(fragment.context!!) {

            override fun success(call: Call<BaseBean<Any?>>, response: Response<BaseBean<Any?>>) {
                ToastUtil.showToast(fragment.context, "删除成功")
                fragment.orderList.removeAt(position)
                fragment.orderRvAdapter.notifyItemRemoved(position)
                fragment.orderRvAdapter.notifyItemRangeChanged(0, fragment.orderList.size)
                // Unlike cancelling, this makes no updateFragment call, so the other order tabs
                // are not refreshed here.
                fragment.updateMineInfo()
            }

            override fun fail(call: Call<BaseBean<Any?>>, t: Throwable) {
                ToastUtil.showToast(fragment.context, t.message)
            }

            override fun completion() {
                fragment.onDialogEnd()
            }
        })
    }
}
