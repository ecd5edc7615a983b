/*
 * A bottom popup for buying one goods item at once or adding it to the cart, drawn on the view
 * that CommonPopupWindow provides. The constructor registers this class as the click handler for
 * five controls and fills the picture, price and name from goodsDetail once. The displayed fields
 * are not refreshed if goodsDetail is replaced later, although the confirm click reads goodsDetail
 * at click time. The chosen quantity lives in goodsNum, is changed by the plus and minus buttons,
 * and is handed to the listener as a string.
 */
package com.bradano.bubugao.popupwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GoodsDetail
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.views.CommonPopupWindow

/**
 * 立即购买的弹窗
 */
class ImmediatelyBuyPopupWindow(context: Context, layoutId: Int, var goodsDetail: GoodsDetail? = null) : CommonPopupWindow(context, layoutId),
    View.OnClickListener {
    /**
     * Starts at 1 and can't drop below 1, because the minus branch returns early at 1; there is no
     * upper limit.
     */
    private var goodsNum = 1
    /**
     * Receives the buy and add-to-cart actions; while it is null those two buttons do nothing.
     */
    var listener: OnClickPopWindowListener? = null

    /**
     * With a null goodsDetail, initList changes nothing, so the content stays as the layout
     * defines it.
     */
    init {
        //设置动画
        animationStyle = R.style.AnimationChooseImage
        view.findViewById<View>(R.id.iv_close_popup_window).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
        view.findViewById<View>(R.id.shop_jia).setOnClickListener(this)
        view.findViewById<View>(R.id.shop_jian).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_add_shop_car).setOnClickListener(this)
        initList()
    }

    @SuppressLint("SetTextI18n")
    private fun initList() {
        // A goodsFlag of exactly "0" shows the quantity stepper; any other value, including an
        // unexpected one, hides it.
        goodsDetail?.let {
            //初始化图片
            GlideUtils.loadImageView(context, it.goods.bannerUrl, view.findViewById<View>(R.id.iv_book_image) as ImageView)
            //初始化价格
            if (it.goods.goodsFlag == "0") setViewState(true) else setViewState(false)
            (view.findViewById<View>(R.id.tv_book_price) as TextView).text = "¥ " + it.goods.discountedPrice
            //初始化名称
            (view.findViewById<View>(R.id.tv_book_name) as TextView).text = it.goods.goodsName
            //隐藏已方数量
            view.findViewById<TextView>(R.id.tv_goods_num).visibility = View.INVISIBLE
        }
    }

    //实体教材设置状态
    private fun setViewState(isTextBook: Boolean) {
        // Items with the stepper show its container, title and divider view_8; the others use GONE
        // rather than INVISIBLE, so the layout closes the space.
        if (isTextBook) {
            view.findViewById<LinearLayout>(R.id.linear_jia_jian_container).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_bu_num_title).visibility = View.VISIBLE
            view.findViewById<View>(R.id.view_8).visibility = View.VISIBLE
        } else {
            view.findViewById<LinearLayout>(R.id.linear_jia_jian_container).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_bu_num_title).visibility = View.GONE
            view.findViewById<View>(R.id.view_8).visibility = View.GONE
            // initList has already made tv_goods_num INVISIBLE, so it ends up invisible on both
            // paths.
            view.findViewById<TextView>(R.id.tv_goods_num).visibility = View.INVISIBLE
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.shop_jia//加
            -> {
                goodsNum++
                (view.findViewById<View>(R.id.shop_num) as TextView).text = goodsNum.toString()
            }
            R.id.shop_jian -> {//减
                // At 1 the count stays at 1; at 3 it drops to 2 and the label shows "2".
                if (goodsNum == 1) return
                goodsNum--
                view.findViewById<TextView>(R.id.shop_num).text = goodsNum.toString()
            }
            R.id.iv_close_popup_window//关闭弹窗
            -> dismiss()
            R.id.tv_confirm//立即购买
            -> {
                // Nothing is sent unless both the listener and goodsDetail are set; a quantity of
                // 3 arrives as "3".
                listener?.apply {
                    goodsDetail?.let {
                        onImmediateBuy(it.goods?.goodsId!!, goodsNum.toString())
                    }
                }
            }
            R.id.tv_add_shop_car -> {//加入购物车
                // Only the amount is passed, so the listener must already know which goods the
                // popup is showing.
                listener?.addGoodsToShopCar(goodsNum.toString())
            }
        }
    }

    /**
     * Both callbacks receive the quantity as a decimal string, not a number.
     */
    interface OnClickPopWindowListener {
        fun onImmediateBuy(goodsId: String, amt: String)
        fun addGoodsToShopCar(amt: String)
    }
}
