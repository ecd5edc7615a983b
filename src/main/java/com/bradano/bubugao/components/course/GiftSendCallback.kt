/*
 * Handles the send-gift request. On success it asks the activity to share using the gift id and
 * share uuid given at construction, on failure it shows the error text, and completion ends the
 * activity's dialog.
 */
package com.bradano.bubugao.components.course

import android.content.Context
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import retrofit2.Call
import retrofit2.Response

/**
 * 赠送礼物
 */
class GiftSendCallback(private val activity: SendGiftActivity, private val giftPrimeId: String, private val giftShareUuid: String, context: Context) : ServerCallback<Any>(context) {

    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
        activity.shareUrl(giftPrimeId, giftShareUuid)
    }

    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
        // t.message!! throws if the throwable carries no message.
        activity.showToast(t.message!!)
    }

    override fun completion() {
        activity.onDialogEnd()
    }
}
