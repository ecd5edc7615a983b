/*
 * Shows one coupon as a read-only card in a dialog pinned to the bottom of the screen. show()
 * inflates the layout on its first call, fills the card through fillCouponInfo and wires the close
 * button. It keeps the root view, the close button and the Dialog in fields and reuses them on
 * later calls. Inflation and the Dialog both use the context from the first show() that needs
 * them, and a later call with a different context still reuses them. The card's sign, icon,
 * background and value depend on cardType, and it is drawn greyed when state is -1 or 2.
 */
package com.bradano.bubugao.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.CouponDetail
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.NumberUtils
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.utils.TimeUtils

/**
 * 优惠券弹窗
 */
class RefundCouponBottomDialog(private val mCouponDetail: CouponDetail) {
    /**
     * Inflated and filled once, so the card keeps the CouponDetail values it had on the first
     * show().
     */
    private var mRootView: View? = null
    /**
     * Created on the first show() and reused afterwards, which lets dismiss() close the same
     * instance.
     */
    private var mDialog: Dialog? = null
    private var mStvClose: SuperTextView? = null

    /**
     * Fills the text shared by every coupon, then styles the card by cardType. A cardType other
     * than 1, 2 or 3 matches no branch, so the signs, title, background and value keep whatever
     * the layout defines.
     */
    @SuppressLint("SetTextI18n")
    private fun fillCouponInfo(rootView: View, couponDetail: CouponDetail, context: Context) {
        rootView.findViewById<View>(R.id.stvGetBtn).visibility = View.INVISIBLE //不显示领取按钮
        rootView.findViewById<View>(R.id.rbSelect).visibility = View.INVISIBLE //不显示选择按钮
        val tvCondition = rootView.findViewById<TextView>(R.id.tvCondition)
        // The amount is concatenated unformatted, so a minOrderamount of 100 gives "满100元可用".
        tvCondition.text = "满" + couponDetail.minOrderamount + "元可用"
        // Both ends of the period go through the same TimeUtils formatter and are joined by " - ".
        rootView.findViewById<TextView>(R.id.tvPeriod).text = TimeUtils.getFormatTimeYMD(couponDetail.validBegintime) +
                " - " + TimeUtils.getFormatTimeYMD(couponDetail.validEndtime)

        when (couponDetail.cardType) {
            1 // 现金券
            -> {
                val tvRMBSign = rootView.findViewById<TextView>(R.id.tvRMBSign)
                tvRMBSign.visibility = View.VISIBLE
                val tvDiscountSign = rootView.findViewById<TextView>(R.id.tvDiscountSign)
                tvDiscountSign.visibility = View.GONE
                // When state is -1 or 2, the card shows the disabled icon on a grey color_cccccc
                // background. Any other state gets the normal icon on color_678CD6.
                if (couponDetail.state == -1 || couponDetail.state == 2) {
                    rootView.findViewById<TextView>(R.id.tvTitle)
                        .text = CommonUtils.getSpannableText(
                        context, couponDetail.title,
                        R.mipmap.icon_coupon_cash_disable
                    )
                    rootView.findViewById<SuperTextView>(R.id.stvBackground).setSolid(
                        ContextCompat.getColor(
                            context,
                            R.color.color_cccccc
                        )
                    )
                } else {
                    rootView.findViewById<TextView>(R.id.tvTitle)
                        .text = CommonUtils.getSpannableText(
                        context, couponDetail.title, R.mipmap.icon_coupon_cash
                    )
                    rootView.findViewById<SuperTextView>(R.id.stvBackground).setSolid(
                        ContextCompat.getColor(
                            context,
                            R.color.color_678CD6
                        )
                    )
                }
                // keyvalue is formatted by NumberUtils.nicelyFmt and shown after the currency
                // sign.
                rootView.findViewById<TextView>(R.id.tvValue).text = NumberUtils.nicelyFmt(couponDetail.keyvalue)
            }
            2 // 折扣券
            -> {
                // The discount card shows the discount sign instead of the currency sign, then
                // applies the same state rule.
                val tvRMBSign = rootView.findViewById<TextView>(R.id.tvRMBSign)
                tvRMBSign.visibility = View.GONE
                val tvDiscountSign = rootView.findViewById<TextView>(R.id.tvDiscountSign)
                tvDiscountSign.visibility = View.VISIBLE
                if (couponDetail.state == -1 || couponDetail.state == 2) {
                    rootView.findViewById<TextView>(R.id.tvTitle)
                        .text = CommonUtils.getSpannableText(
                        context, couponDetail.title,
                        R.mipmap.icon_coupon_discount_disable
                    )
                    rootView.findViewById<SuperTextView>(R.id.stvBackground).setSolid(
                        ContextCompat.getColor(
                            context,
                            R.color.color_cccccc
                        )
                    )
                } else {
                    rootView.findViewById<TextView>(R.id.tvTitle)
                        .text = CommonUtils.getSpannableText(
                        context, couponDetail.title,
                        R.mipmap.icon_coupon_discount
                    )
                    rootView.findViewById<SuperTextView>(R.id.stvBackground).setSolid(
                        ContextCompat.getColor(
                            context,
                            R.color.color_678CD6
                        )
                    )
                }
                // The same keyvalue field is used here, but it now sits beside the discount sign.
                rootView.findViewById<TextView>(R.id.tvValue).text = NumberUtils.nicelyFmt(couponDetail.keyvalue)
            }
            3 // 礼品券
            -> {
                // The gift card shows neither sign.
                rootView.findViewById<TextView>(R.id.tvRMBSign).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.tvDiscountSign).visibility = View.GONE
                if (couponDetail.state == -1 || couponDetail.state == 2) {
                    rootView.findViewById<TextView>(R.id.tvTitle)
                        .text = CommonUtils.getSpannableText(
                        context, couponDetail.title,
                        R.mipmap.icon_coupon_gift_disable
                    )
                    rootView.findViewById<SuperTextView>(R.id.stvBackground).setSolid(
                        ContextCompat.getColor(
                            context,
                            R.color.color_cccccc
                        )
                    )
                } else {
                    rootView.findViewById<TextView>(R.id.tvTitle)
                        .text = CommonUtils.getSpannableText(
                        context, couponDetail.title,
                        R.mipmap.icon_coupon_gift
                    )
                    // Only the enabled gift card uses its own colour, color_78d86b. When disabled
                    // it shares the grey with the other types.
                    rootView.findViewById<SuperTextView>(R.id.stvBackground).setSolid(
                        ContextCompat.getColor(
                            context,
                            R.color.color_78d86b
                        )
                    )
                }
                // The gift card shows fixed text in place of keyvalue.
                rootView.findViewById<TextView>(R.id.tvValue).text = "礼品券"
            }
        }
    }

    /**
     * 取消弹框
     */
    fun dismiss() {
        // Does nothing before the first show(), because mDialog is still null.
        mDialog?.dismiss()
    }

    /**
     * 显示优惠券弹框
     */
    @SuppressLint("InflateParams")
    fun show(context: Context) {
        // Closes any open instance first, so calling show() twice does not stack dialogs.
        dismiss()
        // The null check makes inflation, filling and listener setup happen only once.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_refund_coupon, null)
            // 初始化优惠券数据
            val couponLayout = mRootView!!.findViewById<View>(R.id.couponLayout)
            fillCouponInfo(couponLayout, mCouponDetail, context)
            // 关闭按钮
            mStvClose = mRootView!!.findViewById(R.id.stvClose)
            mStvClose!!.setOnClickListener { v -> dismiss() }
        }

        if (mDialog == null) {
            // Uses the context from the first call, and later calls reuse this Dialog.
            mDialog = Dialog(context, R.style.CustomDialogStyle)
        }
        mDialog?.let { dialog ->
            dialog.setContentView(mRootView!!)
            // Tapping outside the dialog or pressing back dismisses it.
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            val window = dialog.window!!
            // Docks the window at the bottom, full width, 208dp tall after ScreenUtils.dp2px
            // converts dp to pixels, with a custom animation. These settings are applied before
            // dialog.show().
            window.attributes.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ScreenUtils.dp2px(context, 208f)
                windowAnimations = R.style.AnimationChooseImage
                // Writes the modified attributes back to the window.
                window.setAttributes(this)
            }
            dialog.show()
        }
    }
}
