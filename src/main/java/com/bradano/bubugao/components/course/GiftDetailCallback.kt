/*
 * Applies the gift detail response to SendGiftActivity. It stores the GiftCourse on the activity,
 * then fills the banner, gift words and title, and sets the quantity picker from the remaining
 * count. On failure it shows the error message and closes the activity, and completion ends the
 * activity's dialog.
 */
package com.bradano.bubugao.components.course

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.GiftCourse
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.numberpicker.NumberPicker
import retrofit2.Call
import retrofit2.Response

/**
 * 查询礼物数量信息
 */
class GiftDetailCallback(private val activity: SendGiftActivity, private val giftPrimeId: String, context: Context) : ServerCallback<GiftCourse>(context) {

    override fun success(call: Call<BaseBean<GiftCourse>>, response: Response<BaseBean<GiftCourse>>) {
        activity.mGiftCourse = response.body()!!.data
        // Overwrites the giftPrimeId that came back from the server with the id passed to this
        // callback.
        activity.mGiftCourse.giftPrime.giftPrimeId = giftPrimeId
        activity.initBanner(activity.mGiftCourse.giftPics)
        activity.setupGiftWords(activity.mGiftCourse.giftWords)
        activity.findViewById<TextView>(R.id.tvCourseTitle).text = activity.mGiftCourse.goodName
        // residueNum is parsed with toInt(), so a non-numeric value throws. With 3 left, the
        // picker allows 1 to 3. With 0 or less, the picker is pinned to 0 and the send area is
        // hidden.
        if (activity.mGiftCourse.giftPrime.residueNum.toInt() >= 1){
            activity.findViewById<NumberPicker>(R.id.npChoseNum).setMax(activity.mGiftCourse.giftPrime.residueNum.toInt())//最大可领取的礼物
            activity.findViewById<NumberPicker>(R.id.npChoseNum).setMin(1)//最少领取一份
            activity.findViewById<TextView>(R.id.tvGiftUseNum).text = "您有 "+activity.mGiftCourse.giftPrime.residueNum+" 份礼物未被领取"
        } else {
            activity.findViewById<NumberPicker>(R.id.npChoseNum).setMax(0)//最大可领取的礼物
            activity.findViewById<NumberPicker>(R.id.npChoseNum).setMin(0)
            activity.findViewById<TextView>(R.id.tvGiftUseNum).text = "您的礼物被领完啦"

            activity.findViewById<LinearLayout>(R.id.llSendGift).visibility = View.GONE
        }
    }

    override fun fail(call: Call<BaseBean<GiftCourse>>, t: Throwable) {
        ToastUtil.showToast(activity, t.message)
        activity.finish()
    }

    override fun completion() {
        activity.onDialogEnd()
    }
}
