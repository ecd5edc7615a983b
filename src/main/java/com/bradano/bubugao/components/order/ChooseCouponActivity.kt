/*
 * Lets the user pick a coupon for an order and hands the choice back to the calling screen.
 * initParams reads the coupon list and order total from the launch bundle, and these must be set
 * before initList builds the adapter over mData. Tapping a row checks the order total against that
 * coupon's minimum; if it qualifies, the coupon amount and seq are returned with RESULT_OK and the
 * screen closes, otherwise a toast is shown.
 */
package com.bradano.bubugao.components.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.ChooseCouponAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.bean.CouponInfo
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_choose_coupon.*

/**
 * 功能描述：选择优惠券
 */
class ChooseCouponActivity : BaseActivity(), View.OnClickListener, BaseRvAdapter.OnItemClickListener {
    private lateinit var chooseCouponAdapter: ChooseCouponAdapter
    private lateinit var mData: List<CouponInfo>
    // Order total as text, parsed to a number on each row tap.
    private var grandTtl: String = ""
    override fun onItemChildClick(childView: View, position: Int) {
    }

    override fun onItemClick(itemView: View, position: Int) {
     val orderTotal = java.lang.Double.parseDouble(grandTtl)     //订单总额
     // 优惠券可用最少总价值
        if(orderTotal>= java.lang.Double.parseDouble(mData.get(position).couConAmt)){
            val intent = Intent()
            intent.putExtra("coupon_price", mData.get(position).couponAmt)
            intent.putExtra("coupon_seq", mData.get(position).seq)
            // The caller reads "coupon_price" and "coupon_seq" from this result intent.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else{
            ToastUtil.showToast(this@ChooseCouponActivity, "您的订单总额不符合条件")
        }

    }


    override fun getLayoutId(): Int = R.layout.activity_choose_coupon

    override fun initView(savedInstanceState: Bundle?) {}
    /**
     * 点击事件
     */
    override fun onClick(view: View?) {
        when (view) {
            iv_back_icon -> finish()

        }
    }


    override fun initParams(savedInstanceState: Bundle?) {
        tv_title.text = "选择优惠券"
        iv_back_icon.setOnClickListener(this)
        mData = bundle!!.getParcelableArrayList<CouponInfo>("parcelable_datas")
        grandTtl=bundle!!.getString("order_price")
    }

    override fun initViewParams() {
        initList()
    }


    private fun initList() {
        chooseCouponAdapter = ChooseCouponAdapter(this,R.layout.item_choose_coupon,mData)
        chooseCouponAdapter.setOnItemClickListener(this)
        list_choose_coupon.layoutManager = LinearLayoutManager(this)
        list_choose_coupon.adapter = chooseCouponAdapter

    }
}
