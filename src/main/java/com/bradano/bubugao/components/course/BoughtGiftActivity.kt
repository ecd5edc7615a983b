/*
 * Lets the user buy several copies of a course as a gift. The course arrives as JSON in
 * EXTRA_DATA, a number picker bounded to 1..1000 sets the count, and the total price follows the
 * count. Pressing the send button posts one immediate-buy order for that count and, on success,
 * opens EditBookOrderActivity with the returned order data. mCourseInfo and mService are lateinit
 * and set in initParams, so that must run before initViewParams or a click reads them.
 */
package com.bradano.bubugao.components.course

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.google.gson.Gson
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataGoodsDetails
import com.bradano.bubugao.bean.DataImmadiateBuy
import com.bradano.bubugao.bean.GoodsMessage
import com.bradano.bubugao.bean.GoodsNum
import com.bradano.bubugao.components.category.EditBookOrderActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.numberpicker.enums.ActionEnum
import com.bradano.bubugao.views.numberpicker.interfaces.LimitExceededListener
import com.bradano.bubugao.views.numberpicker.interfaces.ValueChangedListener
import kotlinx.android.synthetic.main.activity_bought_gift.*
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class BoughtGiftActivity : ToolbarActivity(), View.OnClickListener {


    private lateinit var mService: RetrofitService

    companion object {
        /**
         * Intent key under which callers put the course details serialized with Gson;
         * CourseDetailsActivity passes the same literal.
         */
        const val EXTRA_DATA = "extra-data"
    }

    lateinit var mCourseInfo: DataGoodsDetails

    override fun onToolbarCreated() {
        // Inflates the toolbar's right stub as a text button that opens GiftInstructionsActivity.
        toolBar.findViewById<ViewStub>(R.id.right_view).apply {
            layoutResource = R.layout.layout_toolbar_right_text
            (inflate() as TextView).apply {
                text = "赠礼指南"
                setOnClickListener {
                    startActivity(Intent(this@BoughtGiftActivity, GiftInstructionsActivity::class.java))
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bought_gift
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return "购买礼物"
    }

    override fun initParams(bundle: Bundle?) {
        intent.getStringExtra(EXTRA_DATA).also {
            mCourseInfo = Gson().fromJson(it, DataGoodsDetails::class.java)
        }
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(bundle: Bundle?) {
        // The count starts at one copy and is limited to between 1 and 1000 copies per order.
        npCount.setValue(1)
        npCount.setMin(1)
        npCount.setMax(1000)

        stvSendGift.setOnClickListener(this)
    }

    override fun initViewParams() {
        GlideUtils.loadImageView(this, mCourseInfo.goodsImgUrl, ivCourseCover)
        tvCourseTitle.text = mCourseInfo.goodsName
        // The initial text is the raw price of one copy; after any change the listener below
        // formats the total to two decimals.
        tvTotalPrice.text = mCourseInfo.price.toString()

        npCount.setValueChangedListener(object : ValueChangedListener {
            override fun valueChanged(value: Int, action: ActionEnum?) {
                // Total is unit price times count, e.g. a price of 9.9 and a count of 3 gives
                // "29.70".
                tvTotalPrice.text = String.format("%.2f", mCourseInfo.price * value)
            }
        })
        npCount.setLimitExceededListener(object : LimitExceededListener {
            override fun limitExceeded(limit: Int, value: Int) {
                // One listener covers both bounds: a value below the limit means the minimum was
                // crossed, otherwise the maximum was.
                if (value < limit) {
                    showToast("最少购买" + limit + "份")
                } else {
                    showToast("最多一次购买" + limit + "份")
                }
            }

        })
    }

    override fun onInputStateChange() {
        npCount.clearFocus()
        // Commits typed text when the input state changes; non-numeric text, such as an empty
        // field, keeps the current value.
        npCount.setValue(npCount.getText().toIntOrNull() ?: npCount.getValue())
    }

    override fun onClick(view: View?) {
        when (view) {
            stvSendGift -> {
                // 送礼按钮

                val goodsId = mCourseInfo.goodsId
                val goodsNumber = npCount.getValue().toString()

                // "2" is passed as the activity type of the single goods line.
                immediateBuy("2", goodsId, goodsNumber)

            }
        }
    }

    private fun immediateBuy(activityType: String, goodsIds: String, goodsNumbers: String) {

        // Builds a one-line order: one GoodsNum carrying the activity type, goods id and count.
        val mGoodsIndentList = ArrayList<GoodsNum>().apply {
            clear()
            add(GoodsNum(activityType, goodsIds, goodsNumbers))
        }

        // Wrapped with the order type "2" and the source "App", then sent as a JSON request body.
        val goodsMessage = GoodsMessage("2","App", mGoodsIndentList)

        val toJson = Gson().toJson(goodsMessage)

        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson)

        // The progress dialog opened here is closed in completion.
        onDialogStart()
        mService.immediateBuy(body).enqueue(object : ServerCallback<DataImmadiateBuy>(this@BoughtGiftActivity) {
            override fun success(call: Call<BaseBean<DataImmadiateBuy>>, response: Response<BaseBean<DataImmadiateBuy>>) {
                Bundle().apply {
                    // The returned order is handed on under "parcelable_datas" to the
                    // order-editing screen.
                    putParcelable("parcelable_datas", response.body()!!.data)
                    goToActivity(EditBookOrderActivity::class.java, this)
                }
            }

            override fun fail(call: Call<BaseBean<DataImmadiateBuy>>, t: Throwable) {
                ToastUtil.showToast(this@BoughtGiftActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })


    }

}
