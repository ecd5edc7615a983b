/*
 * Shows a bottom-anchored dialog that lists coupons in a RecyclerView, in one of two modes:
 * pickup, where each row shows a claim button, or choice, where each row shows a radio button.
 * show() inflates the layout and creates the Dialog only on its first call, then reuses both,
 * installing a fresh adapter over the same coupon list each time. Row clicks and claim-button
 * clicks go to the listener from the most recent show() call, as adapter positions. The caller
 * updates the coupon objects and then calls notifyDataChanged() to redraw. The view fields are
 * lateinit, so notifyDataChanged() must not run before the first show().
 */
package com.bradano.bubugao.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.CouponDetail
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.NumberUtils
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.utils.TimeUtils

/**
 * Values for dialogType. onBindViewHolder uses them to pick which control each row shows; any
 * other value leaves both controls as the layout or a recycled row left them.
 */
const val TYPE_PICKUP = 0
const val TYPE_CHOICE = 1

/**
 * The adapter binds straight from mCoupons and writes isRetrieve back into those objects, so the
 * caller's list items are changed while rows are bound.
 */
class ChoiceCouponBottomDialog(private val mCoupons: List<CouponDetail>, private val dialogType: Int = TYPE_PICKUP, private var mTitle: String = "优惠券") {

    private lateinit var mTvTitle: TextView
    private lateinit var mIvClose: ImageView

    private lateinit var mRvCoupons: RecyclerView

    /**
     * Both are created once, with the context of the first show() call, and kept for later calls.
     */
    private var mDialog: Dialog? = null
    private var mRootView: View? = null

    /**
     * Each ViewHolder reads this when a click happens, not when the holder is built, so clicks
     * reach the listener from the latest show().
     */
    private var mListener: Listener? = null

    interface Listener {
        fun onItemClickListener(position: Int)
        fun onPickupClickListener(position: Int)
    }

    fun dismiss() {
        if (mDialog != null) {
            this.mDialog?.dismiss()
        }
    }

    /**
     * Pass -1 to redraw every row, or a row index to redraw just that row, for example 2 after the
     * coupon at position 2 is claimed. Calling this before the first show() throws, because
     * mRvCoupons is still uninitialized.
     */
    fun notifyDataChanged(position: Int) {
        if (position != -1) {
            mRvCoupons.adapter?.notifyItemChanged(position)
        } else {
            mRvCoupons.adapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("InflateParams")
    fun show(context: Context, listener: Listener) {
        // Closes any dialog already on screen so a repeat call reshows the same Dialog instead of
        // stacking a second one.
        dismiss()
        // The view is inflated with no parent, which is why InflateParams is suppressed; window
        // parameters are set later on the Dialog instead.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_choice_coupon, null)
            mTvTitle = mRootView!!.findViewById(R.id.tvTitle)
            mIvClose = mRootView!!.findViewById(R.id.ivClose)

            mRvCoupons = mRootView!!.findViewById(R.id.rvCouponList)
        }
        // The listener is set before the adapter is installed, so the non-null assertions in the
        // row click handlers hold once show() has run.
        this.mListener = listener

        if (mDialog == null) {
            mDialog = Dialog(context, R.style.CustomDialogStyle)
        }

        mTvTitle.text = mTitle

        mIvClose.setOnClickListener { dismiss() }

        mRvCoupons.layoutManager = LinearLayoutManager(context)
        // A new adapter is made on every show, so all rows are rebound from the current coupon
        // data.
        mRvCoupons.adapter = ItemAdapter(mCoupons, context)

        mDialog?.let {
            it.setContentView(mRootView)
            it.setCanceledOnTouchOutside(true)
            it.setCancelable(true)

            val window: Window = it.window
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The height is a fixed 403dp converted to pixels, whatever the number of coupons; the
            // list scrolls inside that height.
            layoutParams.height = ScreenUtils.dp2px(context, 403f)
            layoutParams.windowAnimations = R.style.AnimationChooseImage
            window.attributes = layoutParams

            it.show()
        }

    }

    /**
     * Declared inner so it can read dialogType and, through its holders, mListener.
     */
    private inner class ItemAdapter(val coupons: List<CouponDetail>, val context: Context) : RecyclerView.Adapter<ViewHolder>() {

        override fun getItemCount(): Int {
            return coupons.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val couponBean = coupons[position]

            holder.tvCondition.text = "满${couponBean.minOrderamount}元可用"
            holder.tvPeriod.text = "${TimeUtils.getFormatTimeYMD(couponBean.validBegintime)} - ${TimeUtils.getFormatTimeYMD(couponBean.validEndtime)}"

            // cardType 1 shows the currency sign, 2 shows the discount sign, and 3 shows neither
            // plus a fixed gift label. In all three, state -1 or 2 draws a grey background and the
            // disabled icon. Any other cardType leaves these views as the recycled holder had
            // them.
            when {
                couponBean.cardType == 1 -> {
                    holder.tvRMB.visibility = View.VISIBLE
                    holder.tvDiscountSign.visibility = View.GONE
                    if (couponBean.state == -1 || couponBean.state == 2) {
                        holder.tvTitle.text = CommonUtils.getSpannableText(context, couponBean.title, R.mipmap.icon_coupon_cash_disable)
                        holder.stvBackground.setSolid(ContextCompat.getColor(context, R.color.color_cccccc))
                    } else {
                        holder.stvBackground.setSolid(ContextCompat.getColor(context, R.color.color_678CD6))
                        holder.tvTitle.text = CommonUtils.getSpannableText(context, couponBean.title, R.mipmap.icon_coupon_cash)
                    }
                    holder.tvValue.text = NumberUtils.nicelyFmt(couponBean.keyvalue)
                }
                couponBean.cardType == 2 -> {
                    holder.tvRMB.visibility = View.GONE
                    holder.tvDiscountSign.visibility = View.VISIBLE
                    if (couponBean.state == -1 || couponBean.state == 2) {
                        holder.tvTitle.text = CommonUtils.getSpannableText(context, couponBean.title, R.mipmap.icon_coupon_discount_disable)
                        holder.stvBackground.setSolid(ContextCompat.getColor(context, R.color.color_cccccc))
                    } else {
                        holder.stvBackground.setSolid(ContextCompat.getColor(context, R.color.color_678CD6))
                        holder.tvTitle.text = CommonUtils.getSpannableText(context, couponBean.title, R.mipmap.icon_coupon_discount)
                    }
                    holder.tvValue.text = NumberUtils.nicelyFmt(couponBean.keyvalue)
                }
                couponBean.cardType == 3 -> {
                    holder.tvRMB.visibility = View.GONE
                    holder.tvDiscountSign.visibility = View.GONE

                    if (couponBean.state == -1 || couponBean.state == 2) {
                        holder.tvTitle.text = CommonUtils.getSpannableText(context, couponBean.title, R.mipmap.icon_coupon_gift_disable)
                        holder.stvBackground.setSolid(ContextCompat.getColor(context, R.color.color_cccccc))
                    } else {
                        holder.stvBackground.setSolid(ContextCompat.getColor(context, R.color.color_78d86b))
                        holder.tvTitle.text = CommonUtils.getSpannableText(context, couponBean.title, R.mipmap.icon_coupon_gift)
                    }
                    holder.tvValue.text = "礼品券"
                }
            }

            // A coupon with state 1 and no isRetrieve value counts as already claimed. The value
            // is written back into the bean, so later binds and the caller see "true".
            if (couponBean.isRetrieve == null && couponBean.state == 1) {
                couponBean.isRetrieve = "true"
            }

            // "true" draws a white, outlined claimed button, and "false" draws a filled claim
            // button. Each uses the blue color for cardType 1 or 2 and the green one otherwise. A
            // null or any other value leaves the button as the recycled row had it.
            when (couponBean.isRetrieve) {
                "true" -> {
                    if (couponBean.cardType == 1 || couponBean.cardType == 2) {
                        holder.stvPickup.setSolid(ContextCompat.getColor(holder.stvPickup.context, R.color.white))
                        holder.stvPickup.setStrokeColor(ContextCompat.getColor(holder.stvPickup.context, R.color.color_678CD6))
                        holder.stvPickup.setTextColor(ContextCompat.getColor(holder.stvPickup.context, R.color.color_678CD6))
                        holder.stvPickup.text = "已领取"
                    } else {
                        holder.stvPickup.setSolid(ContextCompat.getColor(holder.stvPickup.context, R.color.white))
                        holder.stvPickup.setStrokeColor(ContextCompat.getColor(holder.stvPickup.context, R.color.color_78d86b))
                        holder.stvPickup.setTextColor(ContextCompat.getColor(holder.stvPickup.context, R.color.color_78d86b))
                        holder.stvPickup.text = "已领取"
                    }

                }
                "false" -> {
                    if (couponBean.cardType == 1 || couponBean.cardType == 2) {
                        holder.stvPickup.setSolid(ContextCompat.getColor(holder.stvPickup.context, R.color.color_678CD6))
                        holder.stvPickup.setStrokeColor(ContextCompat.getColor(holder.stvPickup.context, R.color.color_678CD6))
                        holder.stvPickup.setTextColor(ContextCompat.getColor(holder.stvPickup.context, R.color.white))
                        holder.stvPickup.text = "立即领取"
                    } else {
                        holder.stvPickup.setSolid(ContextCompat.getColor(holder.stvPickup.context, R.color.color_78d86b))
                        holder.stvPickup.setStrokeColor(ContextCompat.getColor(holder.stvPickup.context, R.color.color_78d86b))
                        holder.stvPickup.setTextColor(ContextCompat.getColor(holder.stvPickup.context, R.color.white))
                        holder.stvPickup.text = "立即领取"
                    }
                    // Sold-out override, applied only when quantity is positive. For example,
                    // quantity 100 with picknum 100 greys the button out. Quantity 0 skips the
                    // check, so the button stays claimable.
                    if (couponBean.quantity > 0 && couponBean.picknum >= couponBean.quantity) {
                        holder.stvPickup.setSolid(ContextCompat.getColor(holder.stvPickup.context, R.color.color_cccccc))
                        holder.stvPickup.setStrokeColor(ContextCompat.getColor(holder.stvPickup.context, R.color.color_cccccc))
                        holder.stvPickup.setTextColor(ContextCompat.getColor(holder.stvPickup.context, R.color.white))
                        holder.stvPickup.text = "已领完"
                    }
                }
            }
            // INVISIBLE rather than GONE hides the control that is not in use while keeping its
            // space, so row layout is the same in both modes. In choice mode the radio button is
            // checked only when localSelectState is 1.
            when (dialogType) {
                TYPE_PICKUP -> {
                    holder.stvPickup.visibility = View.VISIBLE
                    holder.rbSelect.visibility = View.INVISIBLE
                }
                TYPE_CHOICE -> {
                    holder.stvPickup.visibility = View.INVISIBLE
                    holder.rbSelect.visibility = View.VISIBLE
                    holder.rbSelect.isChecked = couponBean.localSelectState == 1
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }
    }

    /**
     * Every row inflates the same item layout; the views are looked up once, when the holder is
     * created.
     */
    private inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_my_coupon_type_cash, parent, false)) {

        internal val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        internal val stvBackground: SuperTextView = itemView.findViewById(R.id.stvBackground)
        internal val tvRMB: TextView = itemView.findViewById(R.id.tvRMBSign)
        internal val tvValue: TextView = itemView.findViewById(R.id.tvValue)
        internal val tvDiscountSign: TextView = itemView.findViewById(R.id.tvDiscountSign)
        internal val tvCondition: TextView = itemView.findViewById(R.id.tvCondition)
        internal val tvPeriod: TextView = itemView.findViewById(R.id.tvPeriod)

        internal val stvPickup: SuperTextView = itemView.findViewById(R.id.stvGetBtn)

        internal val rbSelect: RadioButton = itemView.findViewById(R.id.rbSelect)

        init {
            // adapterPosition is read at click time, so the reported index follows the row's
            // current place in the adapter rather than the position it was first bound to.
            itemView.setOnClickListener { mListener!!.onItemClickListener(adapterPosition) }
            stvPickup.setOnClickListener { mListener!!.onPickupClickListener(adapterPosition) }
        }
    }
}
