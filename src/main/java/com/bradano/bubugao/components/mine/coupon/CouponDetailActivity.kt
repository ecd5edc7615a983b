/*
 * Shows one coupon that arrives as a Parcelable Intent extra and lets the user claim it.
 * initParams reads the coupon and builds the Retrofit service, and initViewParams fills the views
 * and sets the claim button. A tap on the button sends pickupCoupon only while isRetrieve is
 * "false". On success, or on error code "-31006", the in-memory coupon is changed,
 * notifyGetBtnState redraws the button from it, and EventBus events ask other screens to refresh.
 */
package com.bradano.bubugao.components.mine.coupon

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.CouponDetail
import com.bradano.bubugao.bean.request.CardDetail
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.ErrThrowable
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.NumberUtils

import retrofit2.Call
import retrofit2.Response

/**
 * @description: 优惠券详情
 */
class CouponDetailActivity : ToolbarActivity(), View.OnClickListener {
    /**
     * Null when the Intent lacked the extra. Both network callbacks change it, and the button
     * state is always read back from it.
     */
    private var mCouponDetail: CouponDetail? = null
    /**
     * Set in initParams, so initParams must have run before pickupCoupon can be called.
     */
    private lateinit var mService: RetrofitService

    override fun getLayoutId(): Int = R.layout.activity_coupon_detail
    override fun getToolBarId(): Int = R.id.toolbar
    override fun getToolBarTitle(): String = "详情"
    override fun initParams(savedInstanceState: Bundle?) {
        mCouponDetail = intent.getParcelableExtra<CouponDetail>(INTENT_COUPON_DETAIL)
        // The !! throws if getInstance returns null.
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    @SuppressLint("SetTextI18n")
    override fun initViewParams() {
        // With no coupon, the layout keeps its defaults and the button gets no click listener.
        if (mCouponDetail == null) return
        notifyGetBtnState()

        findViewById<SuperTextView>(R.id.tvGetBtn).setOnClickListener(this)

        GlideUtils.loadImageView(this, mCouponDetail!!.coverpath, findViewById<ImageView>(R.id.ivCover))
        findViewById<TextView>(R.id.tvTitle).text = mCouponDetail!!.title
        // The limit value is joined as-is between the two fixed strings, for example 100 gives
        // "满100可用".
        findViewById<SuperTextView>(R.id.stvLimit).text = "满" + mCouponDetail!!.minOrderamount + "可用"
        // The remark is rendered as HTML markup, not shown as plain text.
        findViewById<TextView>(R.id.tvRemark).text = Html.fromHtml(mCouponDetail!!.remark)

        // Type 1 shows the value and hides tvSign2, type 2 shows the value and hides tvSign1, and
        // type 3 hides the value and both signs. Any other type leaves these three views as the
        // layout has them.
        when (mCouponDetail!!.cardType) {
            1 -> {
                findViewById<TextView>(R.id.tvValue).text = NumberUtils.nicelyFmt(mCouponDetail!!.keyvalue)
                findViewById<TextView>(R.id.tvSign2).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.tvSign1).visibility = View.GONE
                findViewById<TextView>(R.id.tvValue).text = NumberUtils.nicelyFmt(mCouponDetail!!.keyvalue)
            }
            3 -> {
                findViewById<TextView>(R.id.tvSign1).visibility = View.GONE
                findViewById<TextView>(R.id.tvValue).visibility = View.GONE
                findViewById<TextView>(R.id.tvSign2).visibility = View.GONE
            }
        }
    }

    private fun notifyGetBtnState() {
        // isRetrieve is a String. Any value other than "false" or "true", null included, leaves
        // the button untouched. This method disables the button but never re-enables it.
        when (mCouponDetail?.isRetrieve) {
            "false" -> {
                // 未领取
                // 按钮状态
                findViewById<SuperTextView>(R.id.tvGetBtn).setSolid(ContextCompat.getColor(this, R.color.colorGreen1F))
                findViewById<SuperTextView>(R.id.tvGetBtn).setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<SuperTextView>(R.id.tvGetBtn).text = "立即领取"
                // Runs after the green style above and overrides it. For example, picknum 50 with
                // quantity 50 shows "已领完" and disables the button. A count above quantity is also
                // treated this way.
                if (mCouponDetail!!.picknum >= mCouponDetail!!.quantity) { // 已领完
                    // 按钮状态
                    findViewById<SuperTextView>(R.id.tvGetBtn).setStrokeColor(ContextCompat.getColor(this, R.color.colorGrayCC))
                    findViewById<SuperTextView>(R.id.tvGetBtn).setSolid(ContextCompat.getColor(this, R.color.white))
                    findViewById<SuperTextView>(R.id.tvGetBtn).setTextColor(ContextCompat.getColor(this, R.color.colorGrayCC))
                    findViewById<SuperTextView>(R.id.tvGetBtn).text = "已领完"

                    findViewById<SuperTextView>(R.id.tvGetBtn).isEnabled = false
                }
            }
            "true" -> {
                // 已领取
                // 按钮状态
                findViewById<SuperTextView>(R.id.tvGetBtn).setSolid(ContextCompat.getColor(this, R.color.white))
                findViewById<SuperTextView>(R.id.tvGetBtn).setTextColor(ContextCompat.getColor(this, R.color.colorGreen1F))
                findViewById<SuperTextView>(R.id.tvGetBtn).text = "已领取"
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<SuperTextView>(R.id.tvGetBtn) -> {
                // After a successful claim, isRetrieve becomes "true", so further taps stop here
                // and send no second request.
                if (mCouponDetail?.isRetrieve != "false") return

                pickupCoupon()
            }
        }
    }

    private fun pickupCoupon() {
        // Paired with onDialogEnd in completion.
        onDialogStart()
        // Sends the coupon uuid, the app channel and the user type, wrapped in a map under the key
        // "cardDetail".
        val cardDetail = CardDetail(mCouponDetail?.uuid, AppApplication.channel,null, null,null,AppApplication.userType)
        val dataMap = mapOf<String, CardDetail>("cardDetail" to cardDetail)
        val request = BaseRequest<Any>(null,dataMap)

        mService.pickupCoupon(request).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                println("${response.body()}")

                // Updates the local copy to match the claim, for example picknum 9 becomes 10.
                // beginNum is raised by one as well.
                mCouponDetail?.let {
                    it.isRetrieve = "true"
                    it.picknum += 1
                    it.beginNum += 1
                }

                notifyGetBtnState()
                // 通知领券中心列表更新
                EventBusManager.getInstance().post(BusEvent().apply {
                    mTarget = "update_coupon_center_list"
                    // Receivers get fitProtype in mMsg.
                    mMsg = mCouponDetail?.fitProtype
                })
                // 通知个人中心更新
                EventBusManager.getInstance().post(BusEvent().apply {
                    mTarget = "update_mine_info"
                })
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                if (t is ErrThrowable) {
                    // Sets both counts to quantity, so while isRetrieve is still "false" the
                    // redraw shows "已领完" and disables the button. Any other ErrThrowable code gets
                    // no handling here. Only non-ErrThrowable errors show their message.
                    if (t.code == "-31006") {
                        mCouponDetail?.let {
                            it.picknum = it.quantity
                            it.beginNum = it.quantity
                        }
                        notifyGetBtnState()
                        showToast("这张优惠券已经被抢完了，下次早点来哦~")
                        // 通知领券中心列表更新
                        EventBusManager.getInstance().post(BusEvent().apply {
                            mTarget = "update_coupon_center_list"
                            mMsg = mCouponDetail?.fitProtype
                        })
                    }
                } else {
                    showToast("${t.message}")
                }
            }

            override fun completion() {
                // Closes the dialog that pickupCoupon opened.
                onDialogEnd()
            }
        })
    }

    companion object {
        /**
         * Key callers use to put the Parcelable CouponDetail into the Intent.
         */
        const val INTENT_COUPON_DETAIL = "intent.coupon.detail"
    }
}
